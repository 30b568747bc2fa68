#!/usr/bin/env python3
"""Pins the ids of the packed resources to those of the checked-in R.java.

Usage: pin-ids.py R.java RES_DIR
Writes RES_DIR/values/public.xml with a <public> line for each resource of R.java
that RES_DIR defines, and RES_DIR/values/ids.xml declaring every id of R.java,
so that aapt gives each resource the number that the compiled R class holds.
"""
import os, re, sys
from xml.sax.saxutils import quoteattr

r_java, res = sys.argv[1], sys.argv[2]
pinned = {}  # type -> {name: id}
kind = None
for line in open(r_java, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+) = (\d+);", line)
    if m and kind != "styleable":
        pinned.setdefault(kind, {})[m.group(1)] = int(m.group(2))

defined = {t: set() for t in pinned}
defined["id"] = set(pinned.get("id", {}))
for folder in os.listdir(res):
    path = os.path.join(res, folder)
    base = folder.split("-")[0]
    if base == "values":
        for f in os.listdir(path):
            text = open(os.path.join(path, f), encoding="utf-8").read()
            for tag, name in re.findall(r'<(string|color|dimen|style|bool|integer|attr|item|string-array|array)\b[^>]*?name="([^"]+)"', text):
                t = {"string-array": "array"}.get(tag, tag)
                if tag == "item":
                    m = re.search(r'<item\b[^>]*?name="%s"[^>]*?type="(\w+)"' % re.escape(name), text) or \
                        re.search(r'<item\b[^>]*?type="(\w+)"[^>]*?name="%s"' % re.escape(name), text)
                    if not m:
                        continue
                    t = m.group(1)
                defined.setdefault(t, set()).add(name.replace(".", "_"))
    elif base in pinned:
        for f in os.listdir(path):
            defined[base].add(f.split(".")[0])

lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
for t, names in sorted(pinned.items()):
    for name, num in sorted(names.items(), key=lambda kv: kv[1]):
        if name in defined.get(t, ()):
            # style names use dots where R.java has underscores
            real = name
            if t == "style":
                for f in os.listdir(os.path.join(res, "values")):
                    m = re.search(r'<style\s+name="(%s)"' % name.replace("_", "[._]"),
                                  open(os.path.join(res, "values", f), encoding="utf-8").read())
                    if m:
                        real = m.group(1)
            lines.append('  <public type="%s" name=%s id="0x%08x"/>' % (t, quoteattr(real), num))
lines.append("</resources>")
os.makedirs(os.path.join(res, "values"), exist_ok=True)
open(os.path.join(res, "values", "public.xml"), "w", encoding="utf-8").write("\n".join(lines) + "\n")
ids = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
ids += ['  <item type="id" name="%s"/>' % n for n in sorted(pinned.get("id", {}))]
ids.append("</resources>")
open(os.path.join(res, "values", "ids.xml"), "w", encoding="utf-8").write("\n".join(ids) + "\n")

# with a third argument (aapt's R.txt), check that every packed resource that R.java
# names got R.java's number
if len(sys.argv) > 3:
    bad = []
    for line in open(sys.argv[3], encoding="utf-8"):
        parts = line.split()
        if len(parts) == 4 and parts[0] == "int" and parts[1] in pinned:
            want = pinned[parts[1]].get(parts[2])
            if want is not None and want != int(parts[3], 16):
                bad.append(line.strip())
    if bad:
        sys.exit("ids differ from R.java:\n" + "\n".join(bad))
