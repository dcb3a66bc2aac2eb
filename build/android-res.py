#!/usr/bin/env python3
"""Android resources for the Maven build, with Debian's aapt v1.

Unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}, puts their classes
on the class path (target/classes, test-only ones in target/test-classes), rewrites the few AAR
resource forms aapt v1 can't read, then compiles src/main/res with them into R classes
(target/generated-sources/r) and target/resources.ap_, and writes Robolectric's test_config.
androidx.core keeps its committed R (src/main/java/androidx/core/R.java). The assets are
src/main/assets plus readium-cfi.umd.js from npm's readium-cfi-js, which the reader's search
scripts use.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = sys.argv[1]
T = "target"
X = os.path.join(T, "aar", "x")
OWN_PACKAGES = ["com.gallelio"]
CFI_PACKAGE = "readium-cfi-js@1.0.0-alpha.1"
CFI_ASSET = "org/readium/r2/streamer/js/libs/cfi/develop/readium-cfi.umd.js"


def assets():
    """target/assets: src/main/assets and the readium-cfi script from npm (fetched once)."""
    dest = os.path.join(T, "assets")
    cfi = os.path.join(T, "npm", "package", "dist", "readium-cfi.umd.js")
    if not os.path.isfile(cfi):
        os.makedirs(os.path.join(T, "npm"), exist_ok=True)
        tarball = subprocess.run(["npm", "pack", "--silent", CFI_PACKAGE], cwd=os.path.join(T, "npm"),
                                 check=True, capture_output=True, text=True).stdout.strip().splitlines()[-1]
        subprocess.run(["tar", "xzf", tarball], cwd=os.path.join(T, "npm"), check=True)
    shutil.rmtree(dest, ignore_errors=True)
    shutil.copytree("src/main/assets", dest)
    os.makedirs(os.path.dirname(os.path.join(dest, CFI_ASSET)), exist_ok=True)
    shutil.copy(cfi, os.path.join(dest, CFI_ASSET))
    return dest


def unpack(aar, dest):
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)


def add_classes(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if not name.endswith("/") and not name.startswith("META-INF/"):
                z.extract(name, dest)


def fix_res(res, ids):
    for d in glob.glob(os.path.join(res, "*-v3[0-9]*")):
        shutil.rmtree(d)
    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            text = f.read()
        ids.update(re.findall(r'"@\+?id/([A-Za-z0-9_.]+)"', text))
        if os.path.basename(os.path.dirname(path)).startswith("values"):
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<attr\s[^>]*name="android:[^"]+"[^>]*>',
                          lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), text)
            text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                          r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
        with open(path, "w", encoding="utf-8") as f:
            f.write(text)


def main():
    os.makedirs(X, exist_ok=True)
    for d in ("classes", "test-classes", "generated-sources/r", "native",
              "generated-test-resources/com/android/tools"):
        os.makedirs(os.path.join(T, d), exist_ok=True)
    packages, res_dirs, ids = [], [], set()
    for scope in ("main", "test"):
        for aar in sorted(glob.glob(os.path.join(T, "aar", scope, "*.aar"))):
            d = os.path.join(X, os.path.basename(aar)[:-4])
            if os.path.isdir(d):
                continue
            unpack(aar, d)
            dest = os.path.join(T, "classes" if scope == "main" else "test-classes")
            for jar in [os.path.join(d, "classes.jar")] + glob.glob(os.path.join(d, "libs", "*.jar")):
                if os.path.isfile(jar):
                    add_classes(jar, dest)
            res = os.path.join(d, "res")
            if os.path.isdir(res) and os.listdir(res):
                with open(os.path.join(d, "AndroidManifest.xml"), encoding="utf-8") as f:
                    package = re.search(r'package="([^"]+)"', f.read()).group(1)
                fix_res(res, ids)
                res_dirs.append(res)
                if package != "androidx.core":
                    packages.append(package)
    ids_res = os.path.join(T, "aar", "ids", "values")
    os.makedirs(ids_res, exist_ok=True)
    with open(os.path.join(ids_res, "ids.xml"), "w") as f:
        f.write("<resources>\n%s</resources>\n" % "".join(
            '  <item type="id" name="%s"/>\n' % i for i in sorted(ids)))
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
           "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK, "-S", "src/main/res"]
    for res in res_dirs:
        cmd += ["-S", res]
    cmd += ["-S", os.path.dirname(ids_res), "-A", assets(),
            "--extra-packages", ":".join(OWN_PACKAGES + sorted(set(packages))),
            "-J", os.path.join(T, "generated-sources", "r"), "-F", os.path.join(T, "resources.ap_")]
    subprocess.run(cmd, check=True)
    root = os.path.abspath(T)
    with open(os.path.join(T, "generated-test-resources/com/android/tools/test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s/../src/main/AndroidManifest.xml\n" % root)
        f.write("android_resource_apk=%s/resources.ap_\n" % root)
        f.write("android_custom_package=com.velrarel\n")


if __name__ == "__main__":
    main()
