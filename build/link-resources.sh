#!/usr/bin/env bash
# Links the app's and the AARs' resources with Debian's aapt into target/app.ap_ and the R classes,
# puts the AARs' classes on the class path (target/classes) and tells Robolectric where it all is.
# It also makes the stand-in server's certificate for localhost and the trust store the tests use.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=(-S src/main/res)
packages=com.garneria.lib.core:com.garneria.lib.linkshare
for file in $t/aar/*.aar; do
  aar=${file%.aar}/
  if [ ! -e "$aar/.unpacked" ]; then
    unzip -qo "$file" -d "$aar"
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes
    done
    # aapt v1 reads ids only in their <item type="id"> form.
    find "$aar" -path '*/res/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    touch "$aar/.unpacked"
  fi
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res+=(-S "$aar/res")
    packages+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/app.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/app.ap_
android_custom_package=com.garneria.biblemission.tel
PROPS
if [ ! -f $t/stub-trust.p12 ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost -addext subjectAltName=DNS:localhost,IP:127.0.0.1 \
    -keyout $t/stub-server.key -out $t/stub-server.pem 2>/dev/null
  "${JAVA_HOME:+$JAVA_HOME/bin/}keytool" -importcert -noprompt -alias stub-server -file $t/stub-server.pem \
    -keystore $t/stub-trust.p12 -storetype PKCS12 -storepass changeit >/dev/null
fi
