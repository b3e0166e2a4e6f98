#!/bin/sh
# Builds the dictionary data into $1/data: en_ha.db and ha_en.db from their SQL text, each Desc
# encrypted the way the native AESEncrypt does (AES-128-CBC, Base64), zipped as en_haDB.zip.
set -e
src=$(dirname "$0")
out=$1/data
KEY=000102030405060708090a0b0c0d0e0f
IV=a0a1a2a3a4a5a6a7a8a9aaabacadaeaf
rm -rf "$out"
mkdir -p "$out"
for name in en_ha ha_en; do
  db=$out/$name.db
  cat "$src/schema.sql" "$src/$name.sql" | sqlite3 "$db"
  sqlite3 -separator '	' "$db" "select rowid, Desc from tbl_Dict" | while IFS='	' read -r id desc; do
    enc=$(printf %s "$desc" | openssl enc -aes-128-cbc -K $KEY -iv $IV -base64 -A)
    printf ".param set :id %s\n.param set :d '%s'\nupdate tbl_Dict set Desc = :d where rowid = :id;\n" "$id" "$enc"
  done > "$out/$name.enc.sql"
  sqlite3 "$db" < "$out/$name.enc.sql"
done
cd "$out"
jar --create --no-manifest --file en_haDB.zip en_ha.db ha_en.db
