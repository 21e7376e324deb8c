#!/bin/bash
# Whole-tree check (not part of CI): compiles every file of src/main/java whatever the list, with stubs/
# and R made from src/main/res, and prints the errors grouped by file with a count, for Kotlin and for
# Java alike (javac runs even when the Kotlin compile fails, against what Kotlin could write).
# Usage: scripts/check-tree.sh              the whole tree
#        scripts/check-tree.sh --listed     the listed sources only (scripts/compiled/*.txt), as the build
#        scripts/check-tree.sh --cycle      every file but those above the cycle (../shared/gaps/layers.txt)
#        scripts/check-tree.sh PATH ...     the listed sources and these files or folders
# CHECK_DIR (default target/check) holds its output: kotlin.log, java.log, errors-by-file.txt; runs with
# different CHECK_DIRs can go side by side.
set -uo pipefail
cd "$(dirname "$0")/.."
T=${CHECK_DIR:-target/check}
mkdir -p $T target
(
  flock 9
  if [ ! -f target/aar-res/.stamp ] || [ ! -s target/check-cp.txt ] || [ pom.xml -nt target/check-cp.txt ]; then
    mvn -q -B generate-sources dependency:build-classpath -Dmdep.outputFile="$PWD/target/check-cp.txt" \
      > target/check-mvn.log 2>&1 || { tail -50 target/check-mvn.log; exit 1; }
  fi
  [ -s target/kotlinc-cp.txt ] || mvn -q -B -f scripts/kotlinc/pom.xml dependency:build-classpath \
    -Dmdep.outputFile="$PWD/target/kotlinc-cp.txt" > /dev/null
) 9> target/.check.lock || exit 1

# At most CHECK_SLOTS (default 3) checks compile at once, so that side-by-side runs fit in memory.
exec 8> /dev/null
until for n in $(seq 1 ${CHECK_SLOTS:-3}); do exec 8> target/.check-slot$n; flock -n 8 && break; done; flock -n 8; do sleep 3; done

# R from the current resources, in this run's own folder
rm -rf $T/r
bash scripts/aapt.sh $T/r > $T/aapt.log 2>&1 || { echo "aapt failed:"; cat $T/aapt.log; exit 1; }

CP="target/classes:$(cat target/check-cp.txt)"
listed() { cat scripts/compiled/*.txt | grep -v '^\s*\(#\|$\)'; }
if [ $# -eq 0 ]; then
  find src/main/java -name '*.kt' -o -name '*.java' > $T/files.txt
elif [ "$1" = "--listed" ]; then
  listed > $T/files.txt
elif [ "$1" = "--cycle" ]; then
  sed -n '/^## above the cycle/,$p' ../shared/gaps/layers.txt | grep -v '^#' | awk 'NF {gsub(/\./, "/", $1); print "src/main/java/" $1}' \
    | while read -r c; do ls "$c.java" "$c.kt" 2> /dev/null; done | sort -u > $T/above.txt
  find src/main/java -name '*.kt' -o -name '*.java' | sort | comm -23 - $T/above.txt > $T/files.txt
else
  { listed; find "$@" -name '*.kt' -o -name '*.java'; } | sort -u > $T/files.txt
fi
find stubs $T/r -name '*.kt' -o -name '*.java' >> $T/files.txt 2>/dev/null
rm -rf $T/kt-out $T/java-out; mkdir -p $T/kt-out $T/java-out

kotlinc() {
  java -Xmx5g -cp "$(cat target/kotlinc-cp.txt)" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
    -no-stdlib -no-reflect -jvm-target 17 -Xjvm-default=all-compatibility -Xnullability-annotations=@android.annotation:ignore -nowarn \
    -cp "$CP" -d $T/kt-out @$1 > $2 2>&1
}
: > $T/kotlin.log; : > $T/kt-left-out.txt
if grep -q '\.kt$' $T/files.txt; then
  kotlinc $T/files.txt $T/kotlin.log
  # So that javac sees the Kotlin classes that do compile, the Kotlin files with errors are left out, round
  # by round, until the rest compiles (KT_ROUNDS, default 20; 0 turns it off); kt-left-out.txt names them.
  cp $T/files.txt $T/kt-files.txt
  for i in $(seq 1 ${KT_ROUNDS:-20}); do
    [ -z "$(ls -A $T/kt-out 2>/dev/null)" ] || break
    grep -oE '^[^ :]+\.kt:[0-9]+:[0-9]+: error' $T/kotlin.log $T/kotlin-round.log 2>/dev/null | cut -d: -f2 | sort -u > $T/kt-bad.txt
    [ -s $T/kt-bad.txt ] || break
    cat $T/kt-bad.txt >> $T/kt-left-out.txt
    grep -vxF -f $T/kt-bad.txt $T/kt-files.txt > $T/kt-files.new; mv $T/kt-files.new $T/kt-files.txt
    rm -f $T/kotlin-round.log; kotlinc $T/kt-files.txt $T/kotlin-round.log
  done
fi
grep '\.java$' $T/files.txt > $T/java-files.txt
LOMBOK=$(tr ':' '\n' < target/check-cp.txt | grep '/lombok-' | head -1)
javac -J-Xmx5g -encoding UTF-8 --release 17 -nowarn -XDshould-stop.ifError=FLOW -Xmaxerrs 100000 -processorpath "$LOMBOK" \
  -cp "$T/kt-out:$CP" -d $T/java-out @$T/java-files.txt > $T/java.log 2>&1

{
  grep -oE '^[^ :]+\.(kt|java):[0-9]+:[0-9]+: error' $T/kotlin.log | cut -d: -f1 | sed 's/$/ kotlin/'
  grep -oE '^[^ :]+\.java:[0-9]+: error' $T/java.log | cut -d: -f1 | sed 's/$/ java/'
} | sort | uniq -c | awk '{print $2"  "$3": "$1}' > $T/errors-by-file.txt
k=$(grep -cE ': error' $T/kotlin.log); j=$(grep -cE '^[^ ]+\.java:[0-9]+: error' $T/java.log)
echo "files compiled: $(wc -l < $T/files.txt)"
echo "Kotlin errors: $k in $(grep -c ' kotlin:' $T/errors-by-file.txt) files; Java errors: $j in $(grep -c ' java:' $T/errors-by-file.txt) files"
echo "Kotlin files left out so that javac sees the rest: $(sort -u $T/kt-left-out.txt | wc -l) ($T/kt-left-out.txt)"
echo "by file: $T/errors-by-file.txt (logs: $T/kotlin.log, $T/java.log)"
