#!/usr/bin/env python3
"""Gives the animations in a packed resource file the type number 1 that R.java gives them.
Debian's aapt (version 1) always makes attr type 1, while R.java numbers anim 0x7f01 and attr
0x7f02. public.xml therefore pins the animations at type 2 (tools/public-ids.py), and this script
swaps types 1 and 2 in resources.arsc afterwards: their numbers, their names and every reference
to them. The app defines no attr of its own, so type 2 is left empty.
Usage: python3 tools/anim-type.py target/resources.ap_"""
import struct, sys, zipfile

SWAP = {0x7F01: 0x7F02, 0x7F02: 0x7F01}


def swap_ref(data, pos):
    value = struct.unpack_from("<I", data, pos)[0]
    if value >> 16 in SWAP:
        struct.pack_into("<I", data, pos, SWAP[value >> 16] << 16 | value & 0xFFFF)


def fix_entries(data, chunk):
    header_size, size = struct.unpack_from("<HI", data, chunk + 2)
    count, start = struct.unpack_from("<II", data, chunk + 12)
    for i in range(count):
        offset = struct.unpack_from("<I", data, chunk + header_size + 4 * i)[0]
        if offset == 0xFFFFFFFF:
            continue
        entry = chunk + start + offset
        entry_size, flags = struct.unpack_from("<HH", data, entry)
        if flags & 1:  # a bag: parent, then name/value pairs
            swap_ref(data, entry + 8)
            pairs = struct.unpack_from("<I", data, entry + 12)[0]
            for p in range(pairs):
                pair = entry + entry_size + 12 * p
                swap_ref(data, pair)
                if data[pair + 7] in (1, 2):  # reference or attribute value
                    swap_ref(data, pair + 8)
        elif data[entry + entry_size + 3] in (1, 2):
            swap_ref(data, entry + entry_size + 4)


def fix(arsc):
    data = bytearray(arsc)
    package = 12 + struct.unpack_from("<I", data, 16)[0]  # after the table header and its string pool
    type_strings = package + struct.unpack_from("<I", data, package + 268)[0]
    offsets = type_strings + struct.unpack_from("<H", data, type_strings + 2)[0]
    first, second = struct.unpack_from("<II", data, offsets)
    struct.pack_into("<II", data, offsets, second, first)
    chunk = package + struct.unpack_from("<H", data, package + 2)[0]
    end = package + struct.unpack_from("<I", data, package + 4)[0]
    while chunk < end:
        kind, _, size = struct.unpack_from("<HHI", data, chunk)
        if kind in (0x0201, 0x0202) and data[chunk + 8] in (1, 2):
            data[chunk + 8] = 3 - data[chunk + 8]
        if kind == 0x0201:
            fix_entries(data, chunk)
        chunk += size
    return bytes(data)


path = sys.argv[1]
with zipfile.ZipFile(path) as packed:
    items = [(info, packed.read(info)) for info in packed.infolist()]
with zipfile.ZipFile(path, "w") as packed:
    for info, content in items:
        packed.writestr(info, fix(content) if info.filename == "resources.arsc" else content)
