#!/usr/bin/env python3
"""Links the app's resources with Debian's aapt, as the Android Gradle plugin would.

Takes src/main/res and the res/ of every AAR that ../aars unpacked, writes R.java for the app's four
R packages (one set of ids) and, for each AAR, an R class with just the names its R.txt lists, packs
the resources into target/resources.ap_, and tells Robolectric where they are."""
import os, re, shutil, subprocess, sys

APP = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(APP)
AARS = os.path.join(ROOT, 'aars', 'target', 'aars')
TARGET = os.path.join(APP, 'target')
GEN = os.path.join(TARGET, 'generated-sources', 'r')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGES = ['garvizo.benjamin.timestables', 'app', 'app.onboarding', 'resources']
# aapt links against API 29 framework resources: folders for newer platforms are left out, and so is
# the one newer platform attribute that a styleable names (core reads it as its compat twin, lStar)
NEWER = re.compile(r'-v(3\d|[4-9]\d)$')
NEWER_ATTRS = ['lStar']


def aar_dirs():
    for name in sorted(os.listdir(AARS)):
        manifest = os.path.join(AARS, name, 'AndroidManifest.xml')
        if os.path.isfile(manifest):
            package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
            yield os.path.join(AARS, name), package


MACRO = re.compile(r'<macro name="(\w+)">(.*?)</macro>\s*', re.S)


def dedupe_styleable(match):
    seen = set()
    def once(attr):
        name = re.search(r'name="([^"]+)"', attr.group(0)).group(1)
        if name in seen:
            return ''
        seen.add(name)
        return attr.group(0)
    return re.sub(r'<attr [^>]*?/>|<attr [^>]*?>.*?</attr>', once, match.group(0), flags=re.S)


def copy_res(src, dst):
    """Copies an AAR's res/ in the form Debian's aapt (aapt1) reads: <id> tags become items, macros are
    written out where they are used, an attribute declared twice in one styleable is kept once, the
    platform's attributes are not declared again, fractions are items, and layouts may name an id
    before it is declared."""
    for folder in os.listdir(src):
        if not NEWER.search(folder):
            shutil.copytree(os.path.join(src, folder), os.path.join(dst, folder))
    if not os.path.isdir(dst):
        return False
    files = [os.path.join(d, f) for d, _, names in os.walk(dst) for f in names if f.endswith('.xml')]
    macros = {}
    for path in files:
        if '/values' in path:
            macros.update(MACRO.findall(open(path, encoding='utf-8').read()))
    for path in files:
        text = original = open(path, encoding='utf-8').read()
        text = re.sub(r'<id name="(\w+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = MACRO.sub('', text)
        text = re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)].strip(), text)
        text = re.sub(r'<declare-styleable .*?</declare-styleable>', dedupe_styleable, text, flags=re.S)
        text = re.sub(r'<attr format="\w+" name="(android:\w+)"', r'<attr name="\1"', text)
        for attr in NEWER_ATTRS:
            text = re.sub(rf'\s*<attr name="android:{attr}"/>', '', text)
        text = re.sub(r'<dimen name="(\w+)">([\d.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
        if '/layout' in path:
            text = text.replace('"@id/', '"@+id/')
        if text != original:
            open(path, 'w', encoding='utf-8').write(text)
    return True


def parse_r(path):
    """type -> name -> [array mark, value text], from aapt's R.java"""
    table, kind, array = {}, None, None
    for line in open(path):
        if array is not None:
            array[1] += ' ' + line.strip()
            if '}' in line:
                array = None
            continue
        m = re.match(r'\s*public static final class (\w+) \{', line)
        if m:
            kind = table.setdefault(m.group(1), {})
            continue
        m = re.match(r'\s*public static final int(\[\])? (\w+)\s*=\s*(.*?);?\s*$', line)
        if m and kind is not None:
            kind[m.group(2)] = [m.group(1) or '', m.group(3)]
            if m.group(1) and '}' not in m.group(3):
                array = kind[m.group(2)]
    return table


def library_r(package, r_txt, table):
    wanted = {}
    for line in open(r_txt):
        parts = line.split()
        if len(parts) >= 3:
            wanted.setdefault(parts[1], []).append(parts[2])
    out = [f'package {package};\n\npublic final class R {{']
    for kind, names in wanted.items():
        known = table.get(kind, {})
        for n in names:
            twin = n.replace('_android_', '_')
            if n not in known and twin in known and n.split('_android_')[-1] in NEWER_ATTRS:
                known[n] = known[twin]
        fields = [f'    public static final int{known[n][0]} {n} = {known[n][1].rstrip(";")};' for n in names if n in known]
        out += [f'  public static final class {kind} {{'] + fields + ['  }']
    out.append('}\n')
    path = os.path.join(GEN, *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'w').write('\n'.join(out))


def main():
    merged = os.path.join(TARGET, 'aar-res')
    shutil.rmtree(merged, ignore_errors=True)
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    res_args, libraries = ['-S', os.path.join(ROOT, 'src', 'main', 'res')], []
    for folder, package in aar_dirs():
        if os.path.isdir(os.path.join(folder, 'res')):
            dst = os.path.join(merged, os.path.basename(folder))
            if copy_res(os.path.join(folder, 'res'), dst):
                res_args += ['-S', dst]
        r_txt = os.path.join(folder, 'R.txt')
        if os.path.isfile(r_txt) and os.path.getsize(r_txt) and package not in libraries:
            libraries.append(package)
    apk = os.path.join(TARGET, 'resources.ap_')
    subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
                    '-M', os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml'), *res_args,
                    '-I', FRAMEWORK, '-J', GEN, '--extra-packages', ':'.join(APP_PACKAGES[1:]),
                    '-F', apk], check=True)
    table = parse_r(os.path.join(GEN, *APP_PACKAGES[0].split('.'), 'R.java'))
    for folder, package in aar_dirs():
        r_txt = os.path.join(folder, 'R.txt')
        if package in libraries and os.path.isfile(r_txt):
            library_r(package, r_txt, table)
            libraries.remove(package)
    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write(f'android_merged_manifest={ROOT}/src/main/AndroidManifest.xml\n'
                f'android_resource_apk={apk}\n'
                f'android_custom_package={APP_PACKAGES[0]}\n')


if __name__ == '__main__':
    sys.exit(main())
