# Links the files and folders named in in-build.txt (paths under src/main/java) into target/in-src,
# the source root of the default build.
set -e
cd "$(dirname "$0")"
J=$PWD/../src/main/java; T=target/in-src
rm -rf $T; mkdir -p $T
grep -v '^\s*#' in-build.txt | sed '/^\s*$/d' | sort -u | while read -r p; do
  a=$(dirname "$p"); skip=
  while [ "$a" != . ]; do [ -L "$T/$a" ] && skip=1; a=$(dirname "$a"); done
  [ -n "$skip" ] && continue
  mkdir -p "$T/$(dirname "$p")"; ln -s "$J/$p" "$T/$p"
done
