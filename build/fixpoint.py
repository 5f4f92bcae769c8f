#!/usr/bin/env python3
"""Finds the largest set of source files that compiles on its own and writes the rest into pom.xml's
exclude list.  Run after `mvn generate-sources` (it needs the AARs unpacked and R generated):
    python3 build/fixpoint.py            # rewrite the excludes
    python3 build/fixpoint.py --dry      # only print what would be excluded
    python3 build/fixpoint.py --errors   # one pass over every file: print javac's errors, change nothing
    python3 build/fixpoint.py --why NAME # like --dry, and print the errors that kept files matching NAME out
Files are compiled with javac without a source path, so a file that needs an excluded one fails too."""
import os, re, subprocess, sys, tempfile, glob

known = {"--dry", "--errors", "--why"}
if any(a.startswith("-") and a not in known for a in sys.argv[1:]):
    sys.exit(__doc__)
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
subprocess.run(["mvn", "-q", "-B", "dependency:build-classpath", "-Dmdep.includeScope=compile",
                "-Dmdep.outputFile=target/compile-cp.txt"], check=True, stdout=subprocess.DEVNULL)
cp = [p for p in open("target/compile-cp.txt").read().strip().split(":") if not p.endswith(".aar")]
aar_classes = "target/aar-classes"
if not os.path.isdir(aar_classes):
    os.makedirs(aar_classes)
    for jar in glob.glob("target/aars/unpacked/*/classes.jar"):
        if "/unpacked/androidx.test" in jar:
            continue
        subprocess.run(["unzip", "-q", "-o", jar, "-d", aar_classes, "-x", "META-INF/*"])
cp.append(aar_classes)

def sources(top):
    return sorted(os.path.join(d, f) for d, _, fs in os.walk(top) for f in fs if f.endswith(".java"))

fixed = sources("stubs") + sources("target/generated-sources/r")
files = sources("src/main/java")
err = re.compile(r"^(\S+\.java):\d+: error:", re.M)
with tempfile.TemporaryDirectory() as out:
    while True:
        with open(os.path.join(out, "files.txt"), "w") as f:
            f.write("\n".join(fixed + files))
        r = subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "-source", "8", "-target", "8",
                            "-Xlint:-options", "-proc:none", "-Xmaxerrs", "100000",
                            "-XDshould-stop.ifError=FLOW", "-implicit:none", "-cp", ":".join(cp),
                            "-d", out, "@" + os.path.join(out, "files.txt")],
                           capture_output=True, text=True)
        if "--errors" in sys.argv:
            print(r.stderr)
            sys.exit(0)
        bad = {os.path.relpath(p) for p in err.findall(r.stderr)}
        outside = sorted(b for b in bad if not b.startswith("src/main/java/"))
        if outside:
            sys.exit("errors outside src/main/java:\n" + "\n".join(outside) + "\n" + r.stderr[:5000])
        print(f"{len(files)} files, {len(bad)} with errors", file=sys.stderr)
        if not bad:
            break
        if "--why" in sys.argv:
            name = sys.argv[sys.argv.index("--why") + 1]
            for block in re.split(r"\n(?=\S+\.java:\d+: error:)", r.stderr):
                if name in block.split(":")[0]:
                    print(block.strip()[:600], file=sys.stderr)
        files = [f for f in files if f not in bad]

excluded = sorted(set(sources("src/main/java")) - set(files))
lines = [f"            <exclude>{os.path.relpath(f, 'src/main/java')}</exclude>" for f in excluded]
print(f"{len(files)} compile, {len(excluded)} excluded", file=sys.stderr)
if "--dry" in sys.argv or "--why" in sys.argv:
    print("\n".join(lines))
    sys.exit(0)
pom = open("pom.xml").read()
start = "<!-- EXCLUDES: files that do not compile yet; this list only shrinks -->"
head, rest = pom.split(start)
tail = rest[rest.index("          </excludes>"):]
open("pom.xml", "w").write(head + start + "\n" + "\n".join(lines) + ("\n" if lines else "") + tail)
