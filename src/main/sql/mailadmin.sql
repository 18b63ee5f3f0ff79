-- MailAdmin のテーブル（MariaDB / MySQL）
-- mysql -u mailadmin -p mailadmin < src/main/sql/mailadmin.sql

CREATE TABLE IF NOT EXISTS admins (
  id       VARCHAR(255) NOT NULL,
  domain   VARCHAR(255) NOT NULL,
  digest   VARCHAR(64)  NOT NULL,
  active   BOOLEAN      NOT NULL DEFAULT TRUE,
  created  DATETIME,
  modified DATETIME,
  PRIMARY KEY (id, domain)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS domains (
  domain      VARCHAR(255) NOT NULL PRIMARY KEY,
  description VARCHAR(255),
  prefix      VARCHAR(255) NOT NULL DEFAULT '',
  suffix      VARCHAR(255) NOT NULL DEFAULT '',
  quota       INT          NOT NULL DEFAULT -1,
  active      BOOLEAN      NOT NULL DEFAULT TRUE,
  created     DATETIME,
  modified    DATETIME
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS mailboxes (
  id       VARCHAR(255) NOT NULL PRIMARY KEY,
  domain   VARCHAR(255) NOT NULL,
  password VARCHAR(255),
  name     VARCHAR(255),
  quota    INT          NOT NULL DEFAULT -1,
  active   BOOLEAN      NOT NULL DEFAULT TRUE,
  created  DATETIME,
  modified DATETIME,
  INDEX (domain)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS virtualmap (
  address   VARCHAR(255) NOT NULL PRIMARY KEY,
  domain    VARCHAR(255) NOT NULL,
  name      VARCHAR(255),
  mailboxes TEXT,
  active    BOOLEAN      NOT NULL DEFAULT TRUE,
  created   DATETIME,
  modified  DATETIME,
  INDEX (domain)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS aliases (
  user        VARCHAR(255) NOT NULL PRIMARY KEY,
  destination TEXT,
  created     DATETIME,
  modified    DATETIME
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS log (
  timestamp DATETIME     NOT NULL,
  admin     VARCHAR(255),
  domain    VARCHAR(255),
  action    VARCHAR(255),
  data      TEXT,
  INDEX (domain, timestamp)
) DEFAULT CHARSET=utf8mb4;
