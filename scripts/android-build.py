#!/usr/bin/env python3
"""Android part of the Maven build, run by exec-maven-plugin in generate-sources.

Maven puts no AAR on a class path and there is no Android SDK here, so this unpacks every AAR
that maven-dependency-plugin copied to target/aars: its classes go into target/classes, its res
and assets go through Debian's aapt with the app's own, which writes R for the app and for each
library package, and the resource package Robolectric loads (its config goes on the test class path).
"""
import glob, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
target = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else "target")
base = os.path.dirname(target)
unpacked, classes = os.path.join(target, "aar"), os.path.join(target, "classes")
ids_dir, assets = os.path.join(target, "aar-ids", "values"), os.path.join(target, "aar-assets")
for d in (unpacked, ids_dir, assets):
    shutil.rmtree(d, ignore_errors=True)
    os.makedirs(d)

res_dirs, packages, ids = [], [], set()
for aar in sorted(glob.glob(os.path.join(target, "aars", "*.aar"))):
    out = os.path.join(unpacked, os.path.basename(aar)[:-4])
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/") and n != "module-info.class"])
    if os.path.isdir(os.path.join(out, "assets")):
        shutil.copytree(os.path.join(out, "assets"), assets, dirs_exist_ok=True)
    if os.path.isdir(os.path.join(out, "res")):
        res_dirs.append(os.path.join(out, "res"))
    r_txt = os.path.join(out, "R.txt")
    if os.path.exists(r_txt) and os.path.getsize(r_txt) > 0:
        manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))

# aapt v1 refuses three things in these libraries' res: android: attrs with a format inside a
# declare-styleable, the <id name="x"/> shorthand, and @id/ references that come before their @+id.
for res in res_dirs + [os.path.join(base, "src", "main", "res")]:
    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        ids.update(re.findall(r'"@\+id/([^"]+)"', text))
        if res in res_dirs:
            fixed = re.sub(r'<attr ([^>]*?)format="[^"]*"\s*([^>]*name="android:)', r"<attr \1\2", text)
            fixed = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", fixed)
            fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', fixed)
            if fixed != text:
                open(path, "w", encoding="utf-8").write(fixed)
with open(os.path.join(ids_dir, "ids.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n%s</resources>\n" % "".join('<item type="id" name="%s"/>\n' % i for i in sorted(ids)))

generated = os.path.join(target, "generated-sources", "r")
os.makedirs(generated, exist_ok=True)
command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"),
           "-I", FRAMEWORK, "-S", os.path.join(base, "src", "main", "res"), "-S", os.path.dirname(ids_dir)]
for res in res_dirs:
    command += ["-S", res]
command += ["-A", assets, "-J", generated, "--extra-packages", ":".join(packages), "-F", os.path.join(target, "resources.ap_")]
subprocess.run(command, check=True)

config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
    f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.cy8018.radioplayer\n"
            % (os.path.join(base, "src", "main", "AndroidManifest.xml"), os.path.join(target, "resources.ap_")))
