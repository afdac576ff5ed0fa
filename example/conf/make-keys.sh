#!/bin/sh
# 예제의 키, 인증서, CRL 을 openssl 로 다시 만든다: sh example/conf/make-keys.sh
# CA 가 SHA1withRSA 로 서명한다 (IniHttpServletRequest.verifyCert 가 아는 서명 알고리즘).
set -e
cd "$(dirname "$0")"
days=10950
openssl req -x509 -newkey rsa:2048 -nodes -sha1 -days $days -subj "/C=KR/O=Example/CN=Example Root CA" \
  -keyout ca.key -out ca.pem
issue() { # issue 파일이름 일련번호 주체 개인키
  openssl req -new -key "$4" -subj "$3" -out "$1.csr"
  openssl x509 -req -sha1 -days $days -in "$1.csr" -CA ca.pem -CAkey ca.key -set_serial "$2" -out "$1.pem"
  rm "$1.csr"
}
openssl genpkey -algorithm RSA -pkeyopt rsa_keygen_bits:2048 -out server-plain.key
openssl genpkey -algorithm RSA -pkeyopt rsa_keygen_bits:2048 -out client.key
issue server 2 "/C=KR/O=Example/CN=127.0.0.1" server-plain.key
issue client 3 "/C=KR/O=Example/CN=Hong Gildong" client.key
issue revoked 4 "/C=KR/O=Example/CN=Revoked User" client.key
# 서버 개인키: 비밀번호(example)로 암호화한 PKCS#8 DER
openssl pkcs8 -topk8 -v1 PBE-SHA1-3DES -in server-plain.key -outform DER -passout pass:example -out server.key
# CRL: revoked.pem (일련번호 4) 을 폐지한다
: > index.txt
printf '[ca]\ndefault_ca=d\n[d]\ndatabase=index.txt\ndefault_md=sha1\ndefault_crl_days=%s\n' $days > ca.cnf
openssl ca -config ca.cnf -keyfile ca.key -cert ca.pem -revoke revoked.pem
openssl ca -config ca.cnf -keyfile ca.key -cert ca.pem -gencrl -out ca-crl.pem
openssl crl -in ca-crl.pem -outform DER -out ca.crl
# ServerCert 의 목록: SCert 값은 응답 앞에 그대로 붙는다
{ echo "# ServerCert 가 스크립트로 내보내는 서버 인증서(SCert)와 CA 인증서 목록. make-keys.sh 가 만든다."
  echo "CACertNum=1"; echo "CACertName.1=realExampleCA"; echo "CACert.1=example/conf/ca.pem"
  echo "SCert=var SCert='$(tr -d '\n' < server.pem)';"; } > cert.properties
rm -f ca.key server-plain.key ca.cnf index.txt* ca-crl.pem
