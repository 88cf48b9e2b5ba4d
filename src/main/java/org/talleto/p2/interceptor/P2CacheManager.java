/*
 * Keeps transformed copies of P2 index files from proxied remotes in a hidden folder of the
 * virtual repository. populateTransformed derives a cache folder from the source file's SHA-1 and
 * returns an already cached jar or XML if present. Otherwise it rewrites the source XML through
 * the transformer service into a temporary zip, stores that zip as the jar, then extracts the XML
 * entry from the stored jar and saves it beside it. Results and errors are written back into the
 * P2ResourceFinder passed in, which the caller inspects afterwards. Remote downloads are run on a
 * pool thread while the caller waits.
 */
package org.talleto.p2.interceptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.talleto.api.repo.exception.RepoRejectException;
import org.talleto.api.request.InternalArtifactoryRequest;
import org.talleto.common.ArtifactoryHome;
import org.talleto.descriptor.repo.VirtualRepoDescriptor;
import org.talleto.factory.InfoFactoryHolder;
import org.talleto.fs.MutableFileInfo;
import org.talleto.fs.ZipEntryRepoResource;
import org.talleto.fs.ZipEntryResourceInfo;
import org.talleto.p2.common.P2Utils;
import org.talleto.p2.transformer.XmlStreamTransformer;
import org.talleto.p2.transformer.XmlStreamTransformerService;
import org.talleto.repo.EagerResourcesDownloader;
import org.talleto.repo.InternalRepoPathFactory;
import org.talleto.repo.RepoPath;
import org.talleto.repo.SaveResourceContext;
import org.talleto.repo.StoringRepo;
import org.talleto.repo.service.InternalRepositoryService;
import org.talleto.repo.virtual.VirtualRepo;
import org.talleto.request.InternalRequestContext;
import org.talleto.resource.FileResource;
import org.talleto.resource.ResourceStreamHandle;
import org.talleto.sapi.fs.VfsFile;
import org.talleto.schedule.CachedThreadPoolTaskExecutor;
import org.talleto.schedule.DummyExecutorService;
import org.talleto.spring.InternalArtifactoryContext;
import org.talleto.spring.InternalContextHelper;
import org.talleto.storage.StorageException;
import org.talleto.util.ZipUtils;
import org.jfrog.client.util.PathUtils;
import org.jfrog.storage.binstore.exceptions.BinaryRejectedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manager which handles the automatic caching of P2 indexes encountered in proxied remote repositories
 */
public class P2CacheManager {
    private static final Logger log = LoggerFactory.getLogger(P2CacheManager.class);
    /**
     * Root folder of the cache inside the virtual repo; every cached pair sits under it.
     */
    private static final String BASE_CACHE_PATH = "__internal_P2_cache__";

    private final InternalRepositoryService repoService;
    private final VirtualRepo virtualRepo;
    private final RepoPath baseRepoPath;
    private final DummyExecutorService executor;
    private final EagerResourcesDownloader eagerDownloader;
    private final XmlStreamTransformerService transformerService;

    public P2CacheManager(InternalRepositoryService repoService, VirtualRepo virtualRepo) {
        this.repoService = repoService;
        this.virtualRepo = virtualRepo;
        // Beans come from the current context, so construction needs a running context; the base
        // folder is created eagerly.
        this.baseRepoPath = virtualRepo.getRepoPath(BASE_CACHE_PATH);
        InternalArtifactoryContext artifactoryContext = InternalContextHelper.get();
        executor = new DummyExecutorService(artifactoryContext.beanForType(CachedThreadPoolTaskExecutor.class));
        eagerDownloader = artifactoryContext.beanForType(EagerResourcesDownloader.class);
        transformerService = artifactoryContext.beanForType(XmlStreamTransformerService.class);
        createFolder(baseRepoPath);
    }

    public void downloadAndSaveFromRemoteRepo(final InternalRequestContext requestContext,
            final RepoPath responseRepoPath) throws RepoRejectException, IOException {
        // The download runs on the pool, but the calling thread blocks on get until it finishes.
        Future<Object> future = executor.submit(new Callable<Object>() {

            @Override
            public Object call() throws Exception {
                eagerDownloader.downloadNow(responseRepoPath,
                        (InternalArtifactoryRequest) requestContext.getRequest());
                return null;
            }
        });
        try {
            future.get();
        } catch (InterruptedException e) {
            throw new IOException("Interrupted while downloading resource " + responseRepoPath, e);
        } catch (ExecutionException e) {
            throw new IOException("Exception while downloading resource " + responseRepoPath, e);
        }
    }

    public void createFolder(final RepoPath folderPath) {
        repoService.mkdirs(folderPath);
    }

    /**
     * Returns without change when the finder found nothing, so callers may call it
     * unconditionally.
     */
    public void populateTransformed(final P2ResourceFinder p2ResourceFinder) {
        if (!p2ResourceFinder.isFound()) {
            return;
        }
        RepoPath parentCacheRepoPath;
        // For an entry inside a zip, the key is the SHA-1 of the containing zip, not of the entry.
        if (p2ResourceFinder.xmlRepoResource instanceof ZipEntryRepoResource) {
            ZipEntryResourceInfo zipEntryResourceInfo =
                    (ZipEntryResourceInfo) p2ResourceFinder.xmlRepoResource.getInfo();
            String sha1XmlResource = zipEntryResourceInfo.getZipFileInfo().getSha1();
            parentCacheRepoPath = InternalRepoPathFactory.create(baseRepoPath, sha1XmlResource);
            String parentPath = PathUtils.getParent(zipEntryResourceInfo.getEntryPath());
            // Parent paths of one character or less are not appended, so such entries share the
            // folder keyed only by the zip checksum; '!' becomes '_' in the folder name.
            if (parentPath.length() > 1) {
                parentCacheRepoPath = InternalRepoPathFactory.create(parentCacheRepoPath,
                        parentPath.replace('!', '_'));
            }
        } else {
            String sha1XmlResource = p2ResourceFinder.xmlRepoResource.getInfo().getSha1();
            parentCacheRepoPath = InternalRepoPathFactory.create(baseRepoPath, sha1XmlResource);
        }
        // The XML and jar copies always share one folder, differing only in their file names.
        RepoPath xmlCacheRepoPath = InternalRepoPathFactory.create(parentCacheRepoPath,
                p2ResourceFinder.getP2Resource().xml());
        RepoPath jarCacheRepoPath = InternalRepoPathFactory.create(parentCacheRepoPath,
                p2ResourceFinder.getP2Resource().jar());
        // Returns true if either requested form was already cached, so the transform is skipped.
        if (lookInCache(p2ResourceFinder, xmlCacheRepoPath, jarCacheRepoPath)) {
            return;
        }
        saveTransformedFiles(p2ResourceFinder, xmlCacheRepoPath, jarCacheRepoPath);
    }

    private void saveTransformedFiles(final P2ResourceFinder p2ResourceFinder, final RepoPath xmlCacheRepoPath,
            final RepoPath jarCacheRepoPath) {
        // Requires the virtual repo to also be a StoringRepo; otherwise this cast fails.
        StoringRepo<VirtualRepoDescriptor> storageMixin = (StoringRepo) virtualRepo;
        // Both cache files live in this folder, so creating it once covers the XML too.
        createFolder(jarCacheRepoPath.getParent());
        P2Utils.P2UrlsDataset dataset = P2Utils.getRemoteUrls(
                p2ResourceFinder.resourceInfo.servletContextUrl, virtualRepo);
        File transformedXmlFile = null;
        try {
            transformedXmlFile = transformXmlAndSaveToTempFile(p2ResourceFinder, dataset);
            // Captured before saving and later used as the created and modified time of the XML
            // copy.
            long now = System.currentTimeMillis();
            repoService.saveFileInternal(jarCacheRepoPath, new FileInputStream(transformedXmlFile));
            // The temp file is no longer needed once stored; the XML is later read back from the
            // stored jar.
            FileUtils.deleteQuietly(transformedXmlFile);
            VfsFile jarFile = storageMixin.getImmutableFile(jarCacheRepoPath);
            // The jar resource is set before the XML is saved, but the catch below clears it if
            // that later step fails.
            p2ResourceFinder.transformedJarRepoResource = new FileResource(jarFile.getInfo());
            saveAndSetTransformedXmlRepoResource(p2ResourceFinder, xmlCacheRepoPath, storageMixin, now, jarFile);
        } catch (Exception e) {
            FileUtils.deleteQuietly(transformedXmlFile);
            p2ResourceFinder.message = "Error transforming and populating P2 virtual cache for " +
                    p2ResourceFinder.resourceInfo.fullPath + " due to:" + e.getMessage();
            p2ResourceFinder.thrown = e;
            // if exception occurred while populating the cache folders or anything we do not set the found resource as
            // we don't want it to be exposed
            p2ResourceFinder.transformedJarRepoResource = null;
            p2ResourceFinder.transformedXmlRepoResource = null;
        }
    }

    /**
     * Produces a zip holding a single entry named after the P2 XML file, filled with the
     * transformed XML.
     */
    private File transformXmlAndSaveToTempFile(P2ResourceFinder p2ResourceFinder, P2Utils.P2UrlsDataset dataset)
            throws IOException, RepoRejectException {
        // The caller deletes this file once it is saved; a failed transform deletes it here.
        File tempFile = File.createTempFile("p2metadata", null, ArtifactoryHome.get().getTempWorkDir());
        log.debug("Transforming P2 xml: {}", p2ResourceFinder.xmlRepoResource.getRepoPath());
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(tempFile))) {
            zos.putNextEntry(new ZipEntry(p2ResourceFinder.getP2Resource().xml()));
            // The handle is closed before the output zip, since the inner try ends first.
            try (ResourceStreamHandle handle = repoService.getResourceStreamHandle(p2ResourceFinder.xmlStreamContext,
                    p2ResourceFinder.foundIn, p2ResourceFinder.xmlRepoResource)) {
                XmlStreamTransformer streamTransformer = transformerService.getXmlStreamTransformer(
                        transformerService.getXmlTransformer(p2ResourceFinder.getP2Resource(), dataset),
                        handle.getInputStream(), zos);
                // Streams the whole source XML through the transformer into the zip entry.
                streamTransformer.writeAll();
            }
            log.debug("Transformed P2 xml: {}", p2ResourceFinder.xmlRepoResource.getRepoPath());
            return tempFile;
        } catch (Exception e) {
            FileUtils.deleteQuietly(tempFile);
            throw e;
        }
    }

    private void saveAndSetTransformedXmlRepoResource(P2ResourceFinder p2ResourceFinder,
            RepoPath xmlCacheRepoPath, StoringRepo<VirtualRepoDescriptor> storageMixin,
            long now, VfsFile jarFile) throws IOException {
        // Reads back the stored jar so the XML copy matches exactly what was cached.
        ZipInputStream zis = new ZipInputStream(jarFile.getStream());
        try {
            // Leaves the stream positioned at the matching entry; if none is found, nothing is
            // saved and the XML resource stays unchanged.
            ZipEntry zipEntry = ZipUtils.locateEntry(zis, p2ResourceFinder.getP2Resource().xml());
            if (zipEntry != null) {
                MutableFileInfo xmlFileInfo = InfoFactoryHolder.get().createFileInfo(xmlCacheRepoPath);
                xmlFileInfo.setCreated(now);
                xmlFileInfo.setLastModified(now);
                xmlFileInfo.createTrustedChecksums();
                SaveResourceContext.Builder xmlSaveBuilder = new SaveResourceContext.Builder(new FileResource(
                        xmlFileInfo), zis);
                repoService.saveResource(storageMixin, xmlSaveBuilder.build());
                p2ResourceFinder.transformedXmlRepoResource = new FileResource(storageMixin.getImmutableFile(
                        xmlCacheRepoPath).getInfo());
            }
        } catch (StorageException e) {
            throw new IOException("Could not save " + xmlCacheRepoPath, e);
        } catch (RepoRejectException | BinaryRejectedException re) {
            throw new IOException("Could not save " + xmlCacheRepoPath + ": " + re.getMessage(), re);
        } finally {
            // Closed in every case; this also closes the jar stream it wraps.
            IOUtils.closeQuietly(zis);
        }
    }

    private boolean lookInCache(P2ResourceFinder p2ResourceFinder, RepoPath xmlCacheRepoPath,
            RepoPath jarCacheRepoPath) {
        boolean foundInCache = false;
        // The jar and XML checks are independent; either or both may set a resource.
        if (p2ResourceFinder.resourceInfo.isJar) {
            VfsFile cachedFile = virtualRepo.getImmutableFile(jarCacheRepoPath);
            if (cachedFile != null) {
                p2ResourceFinder.transformedJarRepoResource = new FileResource(cachedFile.getInfo());
                foundInCache = true;
            }
        }
        if (p2ResourceFinder.resourceInfo.isXml) {
            VfsFile cachedFile = virtualRepo.getImmutableFile(xmlCacheRepoPath);
            if (cachedFile != null) {
                p2ResourceFinder.transformedXmlRepoResource = new FileResource(cachedFile.getInfo());
                foundInCache = true;
            }
        }
        // True when at least one requested form was found, even if the other was requested but
        // missing.
        return foundInCache;
    }
}
