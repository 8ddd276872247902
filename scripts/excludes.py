# Recomputes the Java <excludes> of pom.xml: every .java file of src/main/java that compiles with the
# other files kept in (target/classes holding the AAR classes, R and the Kotlin classes, and the
# dependency class path) is taken in; a file that fails, or that needs a file left out, stays out.
# Run in the repo root after one `mvn -o -q compile`:  python3 scripts/excludes.py [--dry]
# The first round's javac errors land in target/first-errors.txt.
import re,subprocess,glob,sys,os,tempfile
P='pom.xml'
subprocess.run(['mvn','-o','-q','dependency:build-classpath','-Dmdep.outputFile=target/cp.txt'],check=True,stdout=subprocess.DEVNULL)
cp=open('target/cp.txt').read().strip()
allj=sorted(f[len('src/main/java/'):] for f in glob.glob('src/main/java/**/*.java',recursive=True))
s=open(P).read()
ex=set(e for e in re.findall(r'<exclude>(.*?)</exclude>',s) if e.endswith('.kt'))
stubs=glob.glob('stubs/java/**/*.java',recursive=True)+glob.glob('target/generated-sources/r/**/*.java',recursive=True)
out=tempfile.mkdtemp()
for it in range(60):
    files=['src/main/java/'+f for f in allj if f not in ex]+stubs
    open(out+'/files.txt','w').write('\n'.join(files))
    r=subprocess.run(['javac','-nowarn','-Xmaxerrs','100000','-source','8','-target','8','-implicit:none','-sourcepath','','-d',out,'-cp','target/classes:'+cp,'@'+out+'/files.txt'],capture_output=True,text=True)
    bad=set(re.findall(r'^src/main/java/(\S+?\.java):\d+: error',r.stderr,re.M))
    other=set(re.findall(r'^(\S+?\.java):\d+: error',r.stderr,re.M))-set('src/main/java/'+b for b in bad)
    if other: print('errors outside src/main/java:',sorted(other)); print(r.stderr[-3000:]); sys.exit(1)
    if it==0: open('target/first-errors.txt','w').write(r.stderr)
    if not bad: break
    ex|=bad
if '--dry' not in sys.argv:
    s=re.sub(r'<excludes>.*?</excludes>','<excludes>\n'+''.join('            <exclude>%s</exclude>\n'%e for e in sorted(ex))+'          </excludes>',s,flags=re.S)
    open(P,'w').write(s)
print('java files compiling:',len(allj)-len([e for e in ex if e.endswith('.java')]),'of',len(allj),'; excluded .kt:',len([e for e in ex if e.endswith('.kt')]))
