#!/usr/bin/env python3
"""Copy AAR res/ dirs for Debian's aapt2 (Android 10) + framework-res API 29: drop -v31+ dirs,
inline <macro>s, make styleable attr android:lStar a local attr android_lStar. usage: AAR_DIR OUT_DIR"""
import os, re, shutil, sys

aar_dir, out_dir = sys.argv[1], sys.argv[2]
MACRO = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>\s*', re.S)
VQ = re.compile(r'-v(\d+)(?:$|-)')
libs = sorted(d for d in os.listdir(aar_dir) if os.path.isdir(os.path.join(aar_dir, d, 'res')))
macros, copies = {}, []
for lib in libs:
    src = os.path.join(aar_dir, lib, 'res')
    for sub in os.listdir(src):
        m = VQ.search(sub)
        if m and int(m.group(1)) >= 31:
            continue
        for f in os.listdir(os.path.join(src, sub)):
            path = os.path.join(src, sub, f)
            dst = os.path.join(out_dir, lib, 'res', sub, f)
            if f.endswith('.xml'):
                text = open(path, encoding='utf-8').read()
                for name, value in MACRO.findall(text):
                    macros[name] = value.strip()
                copies.append((text, dst))
            else:
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                shutil.copyfile(path, dst)
for text, dst in copies:
    text = MACRO.sub('', text)
    text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], text)
    text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    os.makedirs(os.path.dirname(dst), exist_ok=True)
    open(dst, 'w', encoding='utf-8').write(text)
