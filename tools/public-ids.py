#!/usr/bin/env python3
"""Writes src/main/res/values/ids.xml and public.xml, so that aapt gives every resource that
src/main/res defines the number that src/main/java/com/dalmebex/R.java holds for it.
ids.xml declares the view ids that the Java code or the layouts use. Run from the project root
after adding or removing a resource: python3 tools/public-ids.py
Debian's aapt (version 1) insists that type 1 is attr, while R.java numbers anim 0x7f01, so the
animations are pinned at type 2 here and tools/anim-type.py swaps the two types after aapt."""
import glob, os, re

R = open("src/main/java/com/dalmebex/R.java", encoding="utf-8").read()
numbers = {}
for block in re.finditer(r"class (\w+) \{(.*?)private \1\(\)", R, re.S):
    for name, value in re.findall(r"int (\w+)=(0x[0-9a-f]+);", block.group(2)):
        numbers[(block.group(1), name)] = value

ids = set()
for path in glob.glob("src/main/java/**/*.java", recursive=True):
    ids |= set(re.findall(r"R\.id\.(\w+)", open(path, encoding="utf-8").read()))
for path in glob.glob("src/main/res/layout*/*.xml"):
    ids |= set(re.findall(r"@\+?id/(\w+)", open(path, encoding="utf-8").read()))

with open("src/main/res/values/ids.xml", "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for name in sorted(ids):
        out.write('    <item type="id" name="%s"/>\n' % name)
    out.write("</resources>\n")

defined = {("id", name) for name in ids}
for path in glob.glob("src/main/res/values/*.xml"):
    if path.endswith("/public.xml"):
        continue
    for tag, name in re.findall(r'<(string|style|dimen|color|attr|declare-styleable|string-array|array|integer|bool)\s+name="([\w.]+)"', open(path, encoding="utf-8").read()):
        kind = {"string-array": "array", "integer-array": "array"}.get(tag, tag)
        defined.add((kind, name.replace(".", "_")))
for path in glob.glob("src/main/res/*/*"):
    folder = os.path.basename(os.path.dirname(path)).split("-")[0]
    if folder != "values":
        defined.add((folder, os.path.basename(path).split(".")[0]))

with open("src/main/res/values/public.xml", "w", encoding="utf-8") as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name in sorted(defined):
        if (kind, name) in numbers:
            number = numbers[(kind, name)].replace("0x7f01", "0x7f02") if kind == "anim" else numbers[(kind, name)]
            out.write('    <public type="%s" name="%s" id="%s"/>\n' % (kind, name, number))
    out.write("</resources>\n")
