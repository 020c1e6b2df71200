# Unzips each AAR into target/aar/NAME and its classes into target/classes. The AARs built on the
# Support Library get their class references and layout tags rewritten to AndroidX.
set -e
cd "$(dirname "$0")/target"
CP=tools/asm.jar:tools/asm-commons.jar
for a in aars/*.aar; do
  n=$(basename $a .aar); [ aar/$n/.done -nt $a ] && [ aar/$n/.done -nt ../unpack.sh ] && continue; rm -rf aar/$n; mkdir -p aar/$n; unzip -qo $a -d aar/$n
  case $n in com.afollestad.*|me.zhanghai.*|io.github.rockerhieu.*|io.github.scwang90.*)
    java -cp $CP ../Jetify.java aar/$n/classes.jar aar/$n/classes-x.jar
    mv aar/$n/classes-x.jar aar/$n/classes.jar
    [ ! -d aar/$n/res ] || find aar/$n/res -name '*.xml' -exec sed -i \
      -e 's/android\.support\.v7\.widget\.RecyclerView/androidx.recyclerview.widget.RecyclerView/g' \
      -e 's/android\.support\.v7\.widget\.AppCompat/androidx.appcompat.widget.AppCompat/g' \
      -e 's/android\.support\.v4\.view\.ViewPager/androidx.viewpager.widget.ViewPager/g' {} + ;;
  esac
  if [ -f aar/$n/classes.jar ]; then unzip -qqo aar/$n/classes.jar -d classes -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' || [ $? = 11 ]; fi
  touch aar/$n/.done
done
