#!/usr/bin/env python3
"""Keeps the left-out list exact: compiles every source of src/main/java, stubs/ and the generated R to a
fixpoint, leaving out the files javac reports errors in (and those in build/leftout-reasons.tsv, with
their reason). Writes target/leftout.tsv; --apply writes the list into pom.xml's compiler excludes and
README.md's left-out table; --errors prints javac's first-round errors. Usage: python3 build/leftout.py . [--apply]"""
import subprocess,re,os,sys,glob,tempfile
root=os.path.abspath(sys.argv[1]); apply='--apply' in sys.argv
t=root+'/target'
pom=root+'/pom.xml'; cpf=t+'/cp.txt'
if not os.path.exists(cpf) or os.path.getmtime(cpf)<os.path.getmtime(pom) or not os.path.exists(t+'/generated-sources/r'):
    r=subprocess.run(['mvn','-q','-B','generate-sources','dependency:build-classpath','-Dmdep.outputFile='+cpf,'-Dmdep.includeScope=compile'],cwd=root,capture_output=True,text=True)
    if r.returncode: print(r.stdout[-4000:],r.stderr[-2000:]); sys.exit(1)
else:
    # resources may have changed: rerun aapt cheaply
    r=subprocess.run(['bash',root+'/build/android.sh',t],capture_output=True,text=True)
    if r.returncode: print(r.stdout[-4000:],r.stderr[-2000:]); sys.exit(1)
jars=[p for p in open(cpf).read().strip().split(':') if p.endswith('.jar')]
jars+=glob.glob(t+'/aar-unpacked/*/classes.jar')+glob.glob(t+'/aar-unpacked/*/libs/*.jar')
cp=':'.join(jars)
srcs=sorted(glob.glob(root+'/src/main/java/**/*.java',recursive=True)+glob.glob(root+'/stubs/**/*.java',recursive=True)+glob.glob(t+'/generated-sources/r/**/*.java',recursive=True))
forced={'com/b/a/a_2.java':"stands twice: a copy of Gson's DefaultDateTypeAdapter; the real Gson is in the build",
        'com/b/a/c_2.java':"stands twice: a copy of Gson's FieldAttributes; the real Gson is in the build",
        'com/d/auth/AuthChallenge.java':"stands twice: a copy of OkHttp 2's Challenge; the real OkHttp is in the build"}
# reasons kept by hand: lines of ROOT/leftout-reasons.tsv (path<TAB>reason) force a file out with that reason
extra=root+'/build/leftout-reasons.tsv'
if os.path.exists(extra):
    for l in open(extra):
        if '\t' in l: p,rs=l.rstrip('\n').split('\t',1); forced[p]=rs
def rel(s): return s.split('/src/main/java/')[-1] if '/src/main/java/' in s else s.replace(root+'/','')
excl={s:forced[rel(s)] for s in srcs if rel(s) in forced}
out=tempfile.mkdtemp(); first=None
while True:
    files=[s for s in srcs if s not in excl]
    open(out+'/args','w').write('\n'.join(files))
    r=subprocess.run(['javac','-d',out,'-cp',cp,'-Xmaxerrs','100000','-nowarn','-proc:none','-encoding','UTF-8','--release','17','@'+out+'/args'],capture_output=True,text=True)
    if first is None: first=r.stderr
    errs={}; lines=r.stderr.split('\n')
    for i,l in enumerate(lines):
        m=re.match(r'^(/.*\.java):(\d+): error: (.*)$',l)
        if m and m.group(1) not in errs:
            msg=m.group(3)
            for j in range(i+1,min(i+5,len(lines))):
                if lines[j].strip().startswith('symbol:'): msg+=' ('+lines[j].strip()[7:].strip()+')'; break
            errs[m.group(1)]='does not compile yet: '+msg
    if not errs:
        if r.returncode!=0: print(r.stderr[-3000:]); sys.exit(1)
        break
    excl.update(errs)
rows=sorted((rel(s),v) for s,v in excl.items() if not rel(s).startswith('target/'))
gen=[rel(s) for s in excl if rel(s).startswith('target/')]
open(t+'/leftout.tsv','w').write(''.join('%s\t%s\n'%r for r in rows))
print('left out: %d files; compiled: %d; written to %s'%(len(rows),len(srcs)-len(excl),t+'/leftout.tsv'))
if gen: print('WARNING generated files fail:',gen)
if '--errors' in sys.argv: print(first[:20000])
if apply:
    s=open(pom).read()
    ex='\n'.join('            <exclude>%s</exclude>'%p for p,_ in rows)
    s=re.sub(r'<excludes>.*?</excludes>','<excludes>\n'+ex+'\n          </excludes>',s,flags=re.S)
    open(pom,'w').write(s)
    rd=open(root+'/README.md').read()
    tab='| file (under src/main/java) | why it is left out |\n|---|---|\n'+''.join('| %s | %s |\n'%(p,r.replace('|','\\|')) for p,r in rows)
    rd=re.sub(r'(<!-- left-out:start -->\n).*?(<!-- left-out:end -->)',lambda m:m.group(1)+tab+m.group(2),rd,flags=re.S)
    open(root+'/README.md','w').write(rd)
    print('pom.xml and README.md updated')
