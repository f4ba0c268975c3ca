#!/usr/bin/env python3
"""Resolves the Android dependency closure the way Gradle would and prints it as flat <dependency>
entries (each with its real type and all transitive dependencies excluded) for pom.xml.

Maven can't use the AndroidX POMs as published: AAR modules are referenced without their type,
exact ranges collide and nearest-wins picks versions that are too old. So this script lets Maven
collect POMs only (dependency:tree), gathers every requested version per module together with the
Gradle-style constraints in each POM's dependencyManagement and the BOMs, and chooses the highest.
Run it again whenever a seed changes: python3 scripts/flatten-deps.py > target/deps.xml
"""
import os
import re
import subprocess
import sys
import xml.etree.ElementTree as ET

SEEDS = """
org.jetbrains.kotlin:kotlin-stdlib:2.2.21:jar:compile
org.jetbrains.kotlinx:kotlinx-coroutines-android:1.7.3:jar:compile
org.jetbrains.kotlinx:kotlinx-serialization-core-jvm:1.6.3:jar:compile
org.jetbrains.kotlinx:kotlinx-datetime-jvm:0.6.1:jar:compile
com.google.dagger:hilt-android:2.51:aar:compile
com.google.dagger:hilt-core:2.51:jar:compile
com.google.dagger:dagger:2.51:jar:compile
androidx.appcompat:appcompat:1.6.1:aar:compile
com.google.android.material:material:1.12.0:aar:compile
androidx.core:core-ktx:1.13.1:aar:compile
androidx.core:core-splashscreen:1.0.1:aar:compile
androidx.fragment:fragment:1.8.5:aar:compile
androidx.preference:preference:1.2.1:aar:compile
androidx.activity:activity-ktx:1.9.3:aar:compile
androidx.activity:activity-compose:1.9.3:aar:compile
androidx.lifecycle:lifecycle-runtime-compose:2.8.7:aar:compile
androidx.lifecycle:lifecycle-viewmodel-ktx:2.8.7:aar:compile
androidx.lifecycle:lifecycle-runtime-ktx:2.8.7:aar:compile
androidx.lifecycle:lifecycle-livedata:2.8.7:aar:compile
androidx.navigation:navigation-compose:2.8.5:aar:compile
androidx.hilt:hilt-navigation-compose:1.2.0:aar:compile
androidx.compose.material3:material3-android:1.3.1:aar:compile
androidx.compose.material:material-icons-core-android:1.7.6:aar:compile
androidx.compose.material:material-icons-extended-android:1.7.6:aar:compile
androidx.compose.ui:ui-android:1.7.6:aar:compile
androidx.compose.foundation:foundation-android:1.7.6:aar:compile
androidx.compose.animation:animation-android:1.7.6:aar:compile
androidx.compose.runtime:runtime-android:1.7.6:aar:compile
androidx.work:work-runtime:2.9.1:aar:compile
androidx.work:work-runtime-ktx:2.9.1:aar:compile
com.google.android.gms:play-services-basement:18.4.0:aar:compile
com.google.code.gson:gson:2.10.1:jar:compile
com.squareup.retrofit2:retrofit:2.11.0:jar:compile
com.squareup.retrofit2:converter-gson:2.11.0:jar:compile
com.squareup.okhttp3:okhttp:4.12.0:jar:compile
com.squareup.okhttp3:logging-interceptor:4.12.0:jar:compile
io.sentry:sentry:8.47.0:jar:compile
io.sentry:sentry-android-core:8.47.0:aar:compile
io.sentry:sentry-okhttp:8.47.0:jar:compile
net.sourceforge.streamsupport:android-retrofuture:1.7.4:jar:compile
org.threeten:threetenbp:1.6.8:jar:compile
org.aaronhe:threetenbp-gson-adapter:1.0.2:jar:compile
commons-net:commons-net:3.11.1:jar:compile
org.robolectric:android-all:15-robolectric-14663667-2:jar:provided
junit:junit:4.13.2:jar:test
org.robolectric:robolectric:4.18.1:jar:test
androidx.test:core:1.6.1:aar:test
androidx.test.ext:junit:1.1.5:aar:test
androidx.test.espresso:espresso-core:3.5.0:aar:test
androidx.compose.ui:ui-test-junit4-android:1.7.6:aar:test
androidx.compose.ui:ui-test-manifest:1.7.6:aar:test
androidx.work:work-testing:2.9.1:aar:test
org.jetbrains.kotlinx:kotlinx-coroutines-test-jvm:1.7.3:jar:test
"""
PINS = {"org.robolectric:nativeruntime-dist-compat": "1.0.19", "androidx.work:work-testing": "2.9.1",
        "androidx.work:work-runtime": "2.9.1", "androidx.work:work-runtime-ktx": "2.9.1",
        "com.google.guava:listenablefuture": "1.0", "androidx.test:monitor": "1.8.0",
        "androidx.test:runner": "1.5.0", "androidx.test.espresso:espresso-idling-resource": "3.7.0"}
BOMS = ["androidx.compose:compose-bom:2024.12.01"]
SCOPES = ["compile", "provided", "runtime", "test"]
M2 = os.path.expanduser("~/.m2/repository")
WORK = "target/flatten"


def vkey(v):
    return [(0, int(p)) if p.isdigit() else (-1, p) for p in re.split(r"[.\-]", v)]


def pom_path(g, a, v):
    return os.path.join(M2, g.replace(".", "/"), a, v, f"{a}-{v}.pom")


def read_pom(g, a, v):
    p = pom_path(g, a, v)
    if not os.path.exists(p):
        return None
    try:
        root = ET.parse(p).getroot()
    except ET.ParseError:
        return None
    for el in root.iter():
        el.tag = el.tag.split("}")[-1]
    return root


def managed(g, a, v):
    """(g, a, version) entries of a POM's dependencyManagement, ${project.version} resolved."""
    root = read_pom(g, a, v)
    out = []
    if root is None:
        return out
    props = {"project.version": v}
    for pr in root.findall("properties/*"):
        props[pr.tag] = (pr.text or "").strip()
    for d in root.findall("dependencyManagement/dependencies/dependency"):
        ver = re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), d.findtext("version", ""))
        ver = ver.strip("[]")
        if ver and "$" not in ver and "," not in ver:
            out.append((d.findtext("groupId"), d.findtext("artifactId"), ver))
    return out


def packaging(g, a, v):
    root = read_pom(g, a, v)
    return (root.findtext("packaging") or "jar").strip() if root is not None else "jar"


def write_pom(seeds, chosen):
    deps = "".join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                   f"<type>{t}</type><scope>{s}</scope></dependency>\n"
                   for g, a, v, t, s in seeds)
    mgmt = "".join(f"<dependency><groupId>{ga.split(':')[0]}</groupId><artifactId>{ga.split(':')[1]}</artifactId>"
                   f"<version>{v}</version><type>{t}</type></dependency>\n"
                   for ga, v in sorted(chosen.items()) for t in ("jar", "aar"))
    os.makedirs(WORK, exist_ok=True)
    with open(f"{WORK}/pom.xml", "w") as f:
        f.write(f"""<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>
<groupId>flatten</groupId><artifactId>flatten</artifactId><version>1</version><packaging>pom</packaging>
<dependencyManagement><dependencies>{mgmt}</dependencies></dependencyManagement>
<dependencies>{deps}</dependencies></project>""")


NODE = re.compile(r"([\w.\-]+):([\w.\-]+):(jar|aar|pom|bundle|klib)?:?([\w.\-\[\],]+):(compile|provided|runtime|test|system)")


def main():
    seeds = [tuple(l.split(":")) for l in SEEDS.split()]
    chosen = {f"{g}:{a}": v for g, a, v, t, s in seeds}
    chosen.update(PINS)
    scope = {}
    for bom in BOMS:
        subprocess.run(["mvn", "-q", "-B", "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:get",
                        f"-Dartifact={bom}:pom", "-Dtransitive=false"], check=True, capture_output=True)
    for it in range(40):
        write_pom(seeds, chosen)
        r = subprocess.run(["mvn", "-q", "-B", "-f", f"{WORK}/pom.xml",
                            "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree", "-Dverbose",
                            f"-DoutputFile=tree.txt"], capture_output=True, text=True)
        conflict = re.search(r"Could not resolve version conflict among \[(.*?)\]", r.stdout + r.stderr)
        if conflict:
            best = {}
            for m in re.finditer(r"([\w.\-]+):([\w.\-]+):[\[(]?([\w.\-]+)", conflict.group(1)):
                ga = f"{m.group(1)}:{m.group(2)}"
                if ga not in best or vkey(m.group(3)) > vkey(best[ga]):
                    best[ga] = m.group(3)
            for ga, v in best.items():
                if ga not in PINS:
                    chosen[ga] = v
            continue
        if r.returncode != 0:
            sys.exit(r.stdout[-3000:] + r.stderr[-3000:])
        wanted = {}
        for line in open(f"{WORK}/tree.txt"):
            for m in NODE.finditer(line):
                g, a, _, v, s = m.groups()
                ga = f"{g}:{a}"
                versions = {v.strip("[]")}
                mm = re.search(r"version managed from ([\w.\-]+)", line)
                if mm and line.find(ga) < mm.start():
                    versions.add(mm.group(1))
                for ver in versions:
                    if "," not in ver:
                        wanted.setdefault(ga, set()).add(ver)
                old = scope.get(ga, "test")
                scope[ga] = min(old, "compile" if s in ("runtime", "system") else s, key=SCOPES.index)
                break
        for ga, vs in list(wanted.items()):
            for v in list(vs):
                for g2, a2, v2 in managed(*ga.split(":"), v):
                    if f"{g2}:{a2}" in wanted:
                        wanted[f"{g2}:{a2}"].add(v2)
        for bom in BOMS:
            for g2, a2, v2 in managed(*bom.split(":")):
                for ga in (f"{g2}:{a2}", f"{g2}:{a2}-android"):
                    if ga in wanted:
                        wanted[ga].add(v2)
        for ga in list(wanted):
            for suffix in ("-android", "-jvm"):
                if ga + suffix in wanted:
                    wanted[ga + suffix] |= wanted[ga]
        new = dict(chosen)
        for ga, vs in wanted.items():
            new[ga] = PINS.get(ga) or max(vs | ({chosen[ga]} if ga in chosen else set()), key=vkey)
        print(f"iteration {it}: {len(wanted)} modules", file=sys.stderr)
        if new == chosen:
            break
        chosen = new
    for g, a, v, t, s in seeds:
        scope[f"{g}:{a}"] = min(scope.get(f"{g}:{a}", s), s, key=SCOPES.index)
    for ga in sorted(wanted):
        g, a = ga.split(":")
        if (ga + "-android" in wanted or ga + "-jvm" in wanted) or a == "kotlin-stdlib-common":
            continue
        v = chosen[ga]
        t = "aar" if packaging(g, a, v) == "aar" else "jar"
        if packaging(g, a, v) == "pom":
            continue
        print(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
              f"<type>{t}</type><scope>{scope[ga]}</scope><exclusions><exclusion><groupId>*</groupId>"
              f"<artifactId>*</artifactId></exclusion></exclusions></dependency>")


if __name__ == "__main__":
    main()
