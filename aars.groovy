// Puts AARs on the class paths, which Maven cannot (BUILD-NOTES.md): walks the POMs of the roots named in
// the property "aars" (the highest version wins, with the constraints of the Gradle .module files), takes
// each AAR's classes.jar, compiles an R class for each of its packages and hands all to the project.
import groovy.json.JsonSlurper
import java.util.zip.ZipFile
import javax.tools.ToolProvider
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.artifact.versioning.ComparableVersion
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.resolution.ArtifactDescriptorRequest
import org.eclipse.aether.resolution.ArtifactRequest

def system = session.container.lookup(org.eclipse.aether.RepositorySystem)
def repos = project.remoteProjectRepositories
def out = new File(project.build.directory, 'aars')
def filesIn = { File root -> def files = []; root.eachFileRecurse(groovy.io.FileType.FILES) { files << it }; files }
def fetch = { String coords ->
    try { system.resolveArtifact(session.repositorySession, new ArtifactRequest(new DefaultArtifact(coords), repos, null)).artifact.file }
    catch (e) { null }
}
def higher = { a, b -> !b || new ComparableVersion(a) > new ComparableVersion(b) }
def own = project.artifacts.findAll { it.type != 'aar' }.collect { "$it.groupId:$it.artifactId".toString() } as Set
def skipped = ~/org\.jetbrains\.kotlin:.*|io\.insert-koin:koin-android|org\.jetbrains\.(compose|androidx|skiko)[^:]*:(?!.*-android$).*/
def versions = [:], floors = [:], queue = [], kmp = [] as Set
def want = { String ga, String v ->
    v = v.replaceAll(/[\[\]()]/, '').split(',')[0]
    if (higher(floors[ga] ?: v, v)) v = floors[ga]
    if (ga in own || "$ga-jvm" in own || ga ==~ skipped || !higher(v, versions[ga])) return
    versions[ga] = v
    queue << ga
}
project.properties.aars.split().each { want(it.substring(0, it.lastIndexOf(':')), it.substring(it.lastIndexOf(':') + 1)) }
while (queue) {
    def ga = queue.pop(), v = versions[ga]
    def module = fetch("$ga:module:$v")?.with { new JsonSlurper().parse(it) }
    def twin = module?.variants?.find { it.'available-at' && it.attributes.'org.jetbrains.kotlin.platform.type' in ['androidJvm', 'jvm'] }
    kmp.remove(ga)
    if (twin) {
        kmp << ga
        def at = twin.'available-at'
        want("$at.group:$at.module", at.version)
        continue
    }
    module?.variants?.each { it.dependencyConstraints.each { c ->
        def cga = "$c.group:$c.module", cv = c.version.requires
        if (higher(cv, floors[cga])) floors[cga] = cv
        if (versions[cga]) want(cga, cv)
    } }
    system.readArtifactDescriptor(session.repositorySession, new ArtifactDescriptorRequest(new DefaultArtifact("$ga:pom:$v"), repos, null))
        .dependencies.findAll { !it.optional && it.scope in ['compile', 'runtime', ''] }
        .each { want("$it.artifact.groupId:$it.artifact.artifactId", it.artifact.version) }
}

// Each jar or AAR's classes.jar as a compile-scope artifact; R classes for the AARs' packages.
def rSources = new File(out, 'r-src'), rClasses = new File(out, 'r-classes'), ids = [:]
def artifact = { String g, String a, String v, File file ->
    def handler = new DefaultArtifactHandler('jar')
    handler.addedToClasspath = true
    def made = new org.apache.maven.artifact.DefaultArtifact(g, a, v, 'compile', 'jar', null, handler)
    made.file = file
    made
}
def unpack = { g, a, v, File file ->
    if (!file.name.endsWith('.aar')) return artifact(g, a, v, file)
    def zip = new ZipFile(file), jar = new File(out, "$g.${a}-${v}.jar")
    jar.bytes = zip.getInputStream(zip.getEntry('classes.jar')).bytes
    def pkg = (zip.getInputStream(zip.getEntry('AndroidManifest.xml')).text =~ /package="([^"]+)"/)[0][1]
    def types = [:].withDefault { [] }, index = 0
    zip.getEntry('R.txt')?.with { zip.getInputStream(it).text }?.eachLine { line ->
        def (javaType, type, name) = line.split(' ')
        def id = ids.computeIfAbsent("$type/$name".toString()) { 0x7f000000 + ids.size() }
        def value = javaType == 'int[]' ? "new int[${line.count('0x')}]" : type == 'styleable' ? index++ : id
        if (javaType == 'int[]') index = 0
        types[type] << "public static $javaType $name = $value;"
    }
    if (types) {
        def source = new File(rSources, pkg.replace('.', '/') + '/R.java')
        source.parentFile.mkdirs()
        source.text = "package $pkg; public final class R { " + types.collect { type, fields -> "public static final class $type { ${fields.join(' ')} }" }.join(' ') + ' }'
    }
    zip.close()
    artifact(g, a, v, jar)
}
out.mkdirs()
def added = (versions.keySet() - kmp).collect { ga ->
    def (g, a) = ga.split(':')
    unpack(g, a, versions[ga], fetch("$ga:aar:${versions[ga]}") ?: fetch("$ga:jar:${versions[ga]}"))
}
def kept = project.artifacts.collect { it.type == 'aar' ? unpack(it.groupId, it.artifactId, it.version, it.file).tap { a -> a.scope = it.scope } : it }
rClasses.mkdirs()
ToolProvider.systemJavaCompiler.run(null, null, null, '-d', rClasses.path, *filesIn(rSources)*.path)
project.resolvedArtifacts = (kept + added + artifact('local', 'r', '1', rClasses)) as LinkedHashSet

// The Kotlin compiler's fragments: the files with "actual fun" are android's, the rest common's.
project.properties.fragments = '-Xfragment-sources=' +
    filesIn(new File(project.basedir, 'src/main/java')).collect { (it.text.contains('actual fun') ? 'android:' : 'common:') + it }.join(',')
