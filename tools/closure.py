#!/usr/bin/env python3
"""Prints the whole dependency closure of tools/libraries.txt as <dependency> entries for
android-libs/pom.xml: highest version of each artifact, its type (aar or jar), with an exclusion
of *:* (plain transitive resolution fails on the AndroidX graph: exact-version ranges and POMs
that name AARs without <type>aar</type>). POMs are fetched through Maven itself."""
import os, re, subprocess, sys, tempfile
import xml.etree.ElementTree as ET

REPO = os.path.expanduser("~/.m2/repository")
HERE = os.path.dirname(os.path.abspath(__file__))
SKIP = re.compile(r"^(junit|org\.hamcrest|androidx\.test|org\.robolectric|org\.conscrypt|"
                  r"com\.google\.android:android$|org\.jetbrains\.kotlin:kotlin-(stdlib-common|stdlib-jdk7|stdlib-jdk8)$)")

def vkey(v):
    return [int(p) if p.isdigit() else -1 for p in re.split(r"[.\-]", v)]

def pom_path(g, a, v):
    return os.path.join(REPO, g.replace(".", "/"), a, v, f"{a}-{v}.pom")

def fetch(gavs):
    need = [x for x in gavs if not os.path.exists(pom_path(*x))]
    if not need:
        return
    deps = "".join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                   f"<type>pom</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
                   f"</exclusion></exclusions></dependency>" for g, a, v in need)
    with tempfile.TemporaryDirectory() as d:
        open(os.path.join(d, "pom.xml"), "w").write(
            "<project xmlns='http://maven.apache.org/POM/4.0.0'><modelVersion>4.0.0</modelVersion>"
            f"<groupId>t</groupId><artifactId>t</artifactId><version>1</version><dependencies>{deps}</dependencies></project>")
        subprocess.run(["mvn", "-B", "-q", "-fae", "dependency:resolve", "-Dmdep.failOnMissingDependencies=false"],
                       cwd=d, stdout=sys.stderr, stderr=sys.stderr)

def strip(root):
    for el in root.iter():
        el.tag = el.tag.split("}")[-1]
    return root

def load(g, a, v, seen=None):
    p = pom_path(g, a, v)
    if not os.path.exists(p):
        return None
    root = strip(ET.parse(p).getroot())
    props = {"project.version": v, "version": v, "project.groupId": g}
    par = root.find("parent")
    if par is not None:
        pg, pa, pv = (par.findtext(k) for k in ("groupId", "artifactId", "version"))
        fetch([(pg, pa, pv)])
        pr = load(pg, pa, pv)
        if pr:
            props.update(pr[1])
    for el in root.findall("properties/*"):
        props[el.tag] = el.text or ""
    return root, props

def subst(s, props):
    for _ in range(5):
        s = re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s)
    return s

def main():
    wanted = {}
    for line in open(os.path.join(HERE, "libraries.txt")):
        line = line.split("#")[0].strip()
        if line:
            g, a, v = line.split(":")
            wanted[(g, a)] = v
    pinned = dict(wanted)
    types, done = {}, set()
    while True:
        todo = [(g, a, v) for (g, a), v in wanted.items() if (g, a, v) not in done]
        if not todo:
            break
        fetch(todo)
        for g, a, v in todo:
            done.add((g, a, v))
            got = load(g, a, v)
            if not got:
                print(f"MISSING {g}:{a}:{v}", file=sys.stderr)
                types[(g, a)] = None
                continue
            root, props = got
            types[(g, a)] = "aar" if (root.findtext("packaging") or "jar") == "aar" else "jar"
            for d in root.findall("dependencies/dependency"):
                sc = d.findtext("scope") or "compile"
                if sc not in ("compile", "runtime") or (d.findtext("optional") or "") == "true":
                    continue
                dg, da = subst(d.findtext("groupId"), props), subst(d.findtext("artifactId"), props)
                dv = subst(d.findtext("version") or "", props).strip("[]()").split(",")[0]
                if not dv or "$" in dv or SKIP.match(f"{dg}:{da}"):
                    continue
                if (dg, da) in pinned:
                    continue
                if (dg, da) not in wanted or vkey(dv) > vkey(wanted[(dg, da)]):
                    wanted[(dg, da)] = dv
    for (g, a), v in sorted(wanted.items()):
        t = types.get((g, a))
        if t is None or (g, a, v) not in done:
            continue
        print(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
              + ("<type>aar</type>" if t == "aar" else "")
              + "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>")

main()
