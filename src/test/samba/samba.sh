#!/usr/bin/env bash
# Starts or stops Debian's Samba on this machine for the network-drive job: one share "facecamera"
# (the folder DIR/share), one user "facecamera" with the password "facecamera", SMB1 allowed
# because jcifs 1.3 speaks nothing newer. It listens on the loopback interface only.
# Usage: bash src/test/samba/samba.sh start|stop DIR   (as root; needs the samba package)
set -euo pipefail
dir=$(realpath -m "$2")
case "$1" in
start)
    mkdir -p "$dir"/share "$dir"/private "$dir"/lock "$dir"/state "$dir"/cache "$dir"/pid
    cat > "$dir/smb.conf" <<CONF
[global]
    server role = standalone server
    server min protocol = NT1
    ntlm auth = yes
    interfaces = lo
    bind interfaces only = yes
    smb ports = 445
    disable netbios = yes
    load printers = no
    private dir = $dir/private
    lock directory = $dir/lock
    state directory = $dir/state
    cache directory = $dir/cache
    pid directory = $dir/pid
    log file = $dir/smbd.log
    passdb backend = tdbsam:$dir/private/passdb.tdb
[facecamera]
    path = $dir/share
    read only = no
    valid users = facecamera
    force user = root
CONF
    id facecamera > /dev/null 2>&1 || useradd --no-create-home --shell /usr/sbin/nologin facecamera
    printf 'facecamera\nfacecamera\n' | smbpasswd -c "$dir/smb.conf" -s -a facecamera > /dev/null
    smbd --daemon --configfile="$dir/smb.conf"
    for _ in $(seq 50); do
        (exec 3<>/dev/tcp/127.0.0.1/445) 2> /dev/null && exit 0
        sleep 0.2
    done
    echo "smbd did not start; see $dir/smbd.log" >&2
    exit 1
    ;;
stop)
    kill "$(cat "$dir/pid/smbd.pid")" 2> /dev/null || true
    ;;
esac
