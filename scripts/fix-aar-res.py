#!/usr/bin/env python3
"""Rewrites library res/ folders so that aapt 1 (Debian's, built against API 29) accepts them.

Usage: fix-aar-res.py FW_RES_LIST RES_DIR...
FW_RES_LIST holds the framework's "type/name" entries (from `aapt dump resources`). Each RES_DIR is
rewritten once and then marked with a .res-fixed stamp beside it. Every resource keeps its name, so every R
field the library's classes read stays; only framework features newer than API 29 are dropped.
"""
import os
import re
import sys

ANY_FORMAT = "reference|string|color|dimension|boolean|integer|float|fraction"


def main():
    fw = set(open(sys.argv[1]).read().split())
    for res in sys.argv[2:]:
        stamp = os.path.join(os.path.dirname(res.rstrip("/")), ".res-fixed")
        if os.path.exists(stamp):
            continue
        files = [os.path.join(d, f) for d, _, fs in os.walk(res) for f in fs if f.endswith(".xml")]
        texts = {p: open(p, encoding="utf-8").read() for p in files}
        macros = {}
        for p, t in texts.items():
            for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', t, re.S):
                macros[m.group(1)] = m.group(2).strip()
        for p, t in texts.items():
            new = fix(t, os.path.basename(os.path.dirname(p)).startswith("values"), fw, macros)
            if new != t:
                with open(p, "w", encoding="utf-8") as f:
                    f.write(new)
        open(stamp, "w").close()


def fix(t, is_values, fw, macros):
    t = re.sub(r'<macro name="[^"]+">.*?</macro>\s*', "", t, flags=re.S)
    for name, body in macros.items():
        t = t.replace(f"@macro/{name}", body)
    t = re.sub(r"@android:color/(\w+)",
               lambda m: m.group(0) if f"color/{m.group(1)}" in fw else "@android:color/black", t)
    if is_values:
        t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', t)
        t = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item name="\1" type="id"/>', t)
        t = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', t)

        def attr(m):
            tag = m.group(0)
            name = re.search(r'name="android:(\w+)"', tag)
            if not name:
                return tag
            if f"attr/{name.group(1)}" not in fw:
                return f'<attr name="android_{name.group(1)}" format="{ANY_FORMAT}"/>'
            return re.sub(r'\s+format="[^"]*"', "", tag)
        t = re.sub(r"<attr\b[^>]*/>", attr, t)
        t = re.sub(r'\s*<item name="android:(\w+)"[^>]*>.*?</item>',
                   lambda m: m.group(0) if f"attr/{m.group(1)}" in fw else "", t, flags=re.S)
    else:
        t = t.replace('"@id/', '"@+id/')
        t = re.sub(r'\s+android:(\w+)="[^"]*"',
                   lambda m: m.group(0) if f"attr/{m.group(1)}" in fw else "", t)
    return t


if __name__ == "__main__":
    main()
