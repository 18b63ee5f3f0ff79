#!/usr/bin/perl
# cyradmagent.pl : MailAdmin (CyradmAgent) から呼ばれ、Cyrus IMAPd のメールボックスを操作する
#   -cm ID             メールボックス user.ID を作成
#   -dm ID             メールボックス user.ID を削除
#   -sq ID QUOTA       容量制限(KB)を設定 (none で解除)
#   -lq "ID ID ..."    IDごとに一行 QUOTA:使用量/制限 を渡された順に出力 (不明な使用量は空)
use strict;
use Cyrus::IMAP::Admin;

# 接続先の設定 (MailAdminConfig.xml の cyrus_imapd_admin / cyrus_imapd_password に合わせる)
my $server   = 'localhost';
my $admin    = 'cyrus';
my $password = 'cyrus';

my ($op, $id, $quota) = @ARGV;
die "usage: $0 -cm ID | -dm ID | -sq ID QUOTA | -lq \"ID ...\"\n" unless $op && defined $id;

my $cyradm = Cyrus::IMAP::Admin->new($server) or die "cannot connect to $server\n";
$cyradm->authenticate(-user => $admin, -password => $password, -mechanism => 'LOGIN')
	or die "cannot authenticate as $admin\n";

sub result {
	my ($done) = @_;
	print $cyradm->error ? "NG: $done: " . $cyradm->error . "\n" : "OK: $done\n";
}

if ($op eq '-cm') {
	$cyradm->create("user.$id");
	result("create user.$id");
} elsif ($op eq '-dm') {
	$cyradm->setacl("user.$id", $admin => 'all');
	$cyradm->delete("user.$id");
	result("delete user.$id");
} elsif ($op eq '-sq') {
	if (defined $quota && $quota =~ /^\d+$/) {
		$cyradm->setquota("user.$id", 'STORAGE', $quota);
		result("setquota user.$id $quota");
	} else {
		$cyradm->setquota("user.$id");
		result("setquota user.$id none");
	}
} elsif ($op eq '-lq') {
	foreach my $box (split ' ', $id) {
		my %q = $cyradm->listquota("user.$box");
		my ($used, $limit) = $q{STORAGE} ? @{$q{STORAGE}} : ('', '');
		print "QUOTA:$used/$limit\n";
	}
} else {
	die "unknown option $op\n";
}
