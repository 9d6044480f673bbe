#!/usr/bin/env python3
"""Pins every resource that res/ defines to its number in R.java (aapt's public.xml), and declares
the ids that layouts make with @+id, which aapt1 cannot pin otherwise. Usage: public.py RES OUT_DIR"""
import os, re, sys

res, out = sys.argv[1], sys.argv[2]
r_java = open('src/main/java/net/caltano/pig/R.java', encoding='utf-8').read()
numbers = {}
for cls, body in re.findall(r'class (\w+) \{(.*?)\n    \}', r_java, re.S):
    for name, value in re.findall(r'int (\w+) = (\d+);', body):
        numbers[(cls, name)] = int(value)

defined, ids = set(), set()
for folder in os.listdir(res):
    kind = folder.split('-')[0]
    for f in os.listdir(os.path.join(res, folder)):
        path = os.path.join(res, folder, f)
        text = open(path, encoding='utf-8').read() if f.endswith('.xml') else ''
        if kind == 'values':
            for tag, name in re.findall(r'<(\w+)[^>]*\bname="(\w+)"', text):
                if tag == 'item':
                    m = re.search(r'<item[^>]*type="(\w+)"[^>]*name="%s"|<item[^>]*name="%s"[^>]*type="(\w+)"' % (name, name), text)
                    tag = m and (m.group(1) or m.group(2))
                defined.add((tag, name))
        else:
            defined.add((kind, f.split('.')[0]))
        ids.update(re.findall(r'@\+id/(\w+)', text))

lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
lines += ['    <item type="id" name="%s"/>' % i for i in sorted(ids) if ('id', i) not in defined]
defined.update(('id', i) for i in ids)
for (cls, name) in sorted(defined):
    if (cls, name) in numbers:
        lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (cls, name, numbers[(cls, name)]))
lines.append('</resources>')
os.makedirs(os.path.join(out, 'values'), exist_ok=True)
open(os.path.join(out, 'values', 'public.xml'), 'w', encoding='utf-8').write('\n'.join(lines) + '\n')
