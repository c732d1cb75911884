// Runs in the 'initialize' phase via gmavenplus (project dependencies already resolved, scope test).
// 1) unpacks every <type>aar</type> dependency into target/aar/<g>-<a>-<v>/ and swaps the artifact's file for its
//    classes.jar (plus libs/*.jar as extra artifacts), so kotlinc, javac and surefire see AAR classes;
// 2) compiles app res + AAR res with Debian's aapt (aapt1) into target/android/resources.ap_ and R.java;
// 3) writes library R classes (only the symbols listed in each AAR's R.txt, ids taken from the merged R.txt);
// 4) writes com/android/tools/test_config.properties for Robolectric (binary resources mode).
import java.util.zip.ZipFile
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.ArtifactHandler

def target = new File(project.build.directory)
def aarRoot = new File(target, 'aar'); aarRoot.mkdirs()
def androidDir = new File(target, 'android'); androidDir.mkdirs()
def genDir = new File(target, 'generated-sources/aapt'); genDir.deleteDir(); genDir.mkdirs()
def jarHandler = [getExtension: { 'jar' }, getDirectory: { null }, getClassifier: { null }, getPackaging: { 'jar' },
                  isIncludesDependencies: { false }, getLanguage: { 'java' }, isAddedToClasspath: { true }] as ArtifactHandler

def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { e ->
            def out = new File(dest, e.name)
            if (!out.canonicalPath.startsWith(dest.canonicalPath)) throw new IllegalStateException("bad entry ${e.name}")
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            zf.getInputStream(e).withCloseable { i -> out.withOutputStream { o -> o << i } }
        }
    }
}

def libs = []          // [pkg, resDir, rTxt]
def extras = []        // extra class-path artifacts (libs/*.jar inside AARs)
def all = new LinkedHashSet(project.artifacts)
def extraAars = new File(target, 'extra-aar').listFiles()?.findAll { it.name.endsWith('.aar') }?.collect { f ->
    def x = new DefaultArtifact('extra', f.name - '.aar', '1', 'compile', 'aar', null, jarHandler); x.file = f; all << x; x } ?: []
(project.artifacts.findAll { it.type == 'aar' } + extraAars).each { a ->
    def dir = new File(aarRoot, "${a.groupId}-${a.artifactId}-${a.version}")
    def stamp = new File(dir, '.unpacked')
    if (!stamp.exists()) {
        dir.deleteDir(); unzip(a.file, dir)
        // aapt1 does not know the aapt2 short form <id name="x"/>
        def resDir0 = new File(dir, 'res')
        if (resDir0.isDirectory()) resDir0.eachFileRecurse { f ->
            if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
                def t = f.getText('UTF-8'); def n = t.replaceAll(/<id (name="[^"]*")\s*\/>/, '<item type="id" $1/>').replaceAll(/\s*<attr name="android:lStar"\s*\/>/, '')
                        .replaceAll(/<attr format="[^"]*" (name="android:[^"]*")\s*\/>/, '<attr $1/>')   // android attrs can't be redeclared
                if (n != t) f.setText(n, 'UTF-8')
            }
            if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('layout')) {   // aapt1 needs @+id for ids defined later
                def t = f.getText('UTF-8'); def n = t.replace('"@id/', '"@+id/')
                if (n != t) f.setText(n, 'UTF-8')
            }
        }
        stamp.text = a.file.path
    }
    def classes = new File(dir, 'classes.jar')
    if (!classes.exists()) { // AAR without code: an empty jar keeps the class path valid
        new java.util.zip.ZipOutputStream(new FileOutputStream(classes)).close()
    }
    a.file = classes
    a.artifactHandler = jarHandler
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { j ->
        def x = new DefaultArtifact(a.groupId, a.artifactId + '-libs-' + j.name.replace('.jar', ''), a.version, a.scope, 'jar', null, jarHandler)
        x.file = j; extras << x
    }
    def res = new File(dir, 'res'); def man = new File(dir, 'AndroidManifest.xml')
    if (man.exists()) {   // also AARs without res/: their R.txt may still list (transitive) symbols their code uses
        def pkg = (man.getText('UTF-8') =~ /package="([^"]+)"/)[0][1]
        libs << [pkg, (res.isDirectory() && res.list().length > 0) ? res : null, new File(dir, 'R.txt')]
    }
}
all.addAll(extras)
project.setResolvedArtifacts(all)   // keeps the swapped files for every later mojo of this build

// ---- aapt (aapt1 from Debian) ----
def manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
def appRes = new File(project.basedir, 'src/main/res')
def assets = new File(project.basedir, 'src/main/assets')
def frameworkJar = new File(project.properties['android.framework.jar'])
def apk = new File(androidDir, 'resources.ap_')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', manifest.path, '-I', frameworkJar.path, '-J', genDir.path, '-F', apk.path,
           '--output-text-symbols', androidDir.path]
if (appRes.isDirectory()) cmd += ['-S', appRes.path]
libs.each { if (it[1]) cmd += ['-S', it[1].path] }          // first -S wins on duplicates: app, then libraries
if (assets.isDirectory()) cmd += ['-A', assets.path]
log.info("aapt: ${libs.count { it[1] }} library res dirs")
def p = cmd.execute(); def out = new StringBuffer(); p.consumeProcessOutput(out, out)
if (p.waitFor() != 0) throw new RuntimeException("aapt failed:\n${out}")

// ---- library R classes from each AAR's R.txt, values from the merged R.txt ----
def merged = [:]   // "type name" -> full line tail
new File(androidDir, 'R.txt').eachLine { l ->
    def m = l =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/
    if (m) merged["${m[0][2]} ${m[0][3]}".toString()] = [m[0][1], m[0][4]]
}
def byPkg = [:].withDefault { new LinkedHashSet() }
libs.each { pkg, res, rtxt -> if (rtxt.exists()) rtxt.eachLine { l -> def m = l =~ /^(int(?:\[\])?) (\w+) (\w+) /; if (m) byPkg[pkg] << "${m[0][2]} ${m[0][3]}".toString() } }
def appPkg = (manifest.getText('UTF-8') =~ /package="([^"]+)"/)[0][1]
byPkg.each { pkg, syms ->
    if (pkg == appPkg) return
    def types = [:].withDefault { [] }
    // android:lStar (API 31) is dropped above: its styleable index points at the library's own lStar
    syms.each { s -> def v = merged[s] ?: merged[s.replace('_android_lStar', '_lStar')]; if (v) { def (t, n) = s.split(' '); types[t] << "    public static final ${v[0]} ${n} = ${v[0] == 'int[]' ? v[1] : v[1]};" } }
    def f = new File(genDir, pkg.replace('.', '/') + '/R.java'); f.parentFile.mkdirs()
    f.withWriter('UTF-8') { w ->
        w << "package ${pkg};\n\npublic final class R {\n"
        types.each { t, lines -> w << "  public static final class ${t} {\n" << lines.join('\n') << "\n  }\n" }
        w << "}\n"
    }
}
project.addCompileSourceRoot(genDir.path)

// ---- Robolectric build-system config (binary resources) ----
def cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
// Robolectric 4.18.1 reads only these three keys (DefaultManifestFactory); assets travel inside the APK (aapt -A).
cfg.text = """android_merged_manifest=${manifest.absolutePath}
android_resource_apk=${apk.absolutePath}
android_custom_package=${appPkg}
"""
log.info("android: ${libs.size()} AARs with a manifest, R classes in ${genDir}, ${apk}")

// ---- the stand-ins in stubs/java are a second source root ----
project.addCompileSourceRoot(new File(project.basedir, 'stubs/java').path)
