/* Stand-in for the host: the example host. It builds the stand-in from a host configuration
 * file, registers the add-on beans the way the host does, and runs one command. */
package org.talleto.host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import javax.servlet.DispatcherType;

import org.apache.commons.lang.StringUtils;
import org.apache.wicket.protocol.http.WicketFilter;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.talleto.addon.AddonsManager;
import org.talleto.addon.p2.P2Addon;
import org.talleto.addon.p2.P2Repo;
import org.talleto.api.common.BasicStatusHolder;
import org.talleto.api.context.ContextHelper;
import org.talleto.api.repo.RepositoryService;
import org.talleto.api.request.DownloadService;
import org.talleto.common.StatusEntry;
import org.talleto.config.CentralConfigService;
import org.talleto.descriptor.config.MutableCentralConfigDescriptor;
import org.talleto.descriptor.repo.HttpRepoDescriptor;
import org.talleto.descriptor.repo.LocalRepoDescriptor;
import org.talleto.descriptor.repo.P2Configuration;
import org.talleto.descriptor.repo.RepoDescriptor;
import org.talleto.descriptor.repo.RepoType;
import org.talleto.descriptor.repo.VirtualRepoDescriptor;
import org.talleto.p2.common.P2AddonImpl;
import org.talleto.p2.common.P2Resource;
import org.talleto.p2.common.P2Utils;
import org.talleto.p2.generator.CompositeArtifactsRepository;
import org.talleto.p2.generator.CompositeMetadataRepository;
import org.talleto.p2.generator.CompositeP2Repository;
import org.talleto.p2.interceptor.P2IndexChecker;
import org.talleto.p2.interceptor.P2MetadataCacheExpirable;
import org.talleto.p2.transformer.XmlStreamTransformerService;
import org.talleto.p2.transformer.XmlStreamTransformerServiceImpl;
import org.talleto.p2.transformer.XmlTransformer;
import org.talleto.repo.RemoteRepo;
import org.talleto.repo.HttpRepo;
import org.talleto.repo.LocalRepo;
import org.talleto.repo.RepoPath;
import org.talleto.repo.cache.expirable.CacheExpirable;
import org.talleto.repo.cache.expirable.IndexChecker;
import org.talleto.repo.service.InternalRepositoryService;
import org.talleto.repo.service.InternalRepositoryServiceImpl;
import org.talleto.repo.virtual.VirtualRepo;
import org.talleto.spring.InternalArtifactoryContext;
import org.talleto.spring.Reloadable;
import org.talleto.spring.ReloadableBean;

public class ExampleHost {
    public final MutableCentralConfigDescriptor config = new MutableCentralConfigDescriptor();
    public final InternalRepositoryServiceImpl repositoryService = new InternalRepositoryServiceImpl();
    public final InternalArtifactoryContext context = new InternalArtifactoryContext(new CentralConfigService(config));

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: ExampleHost <host.properties> <command> [args]; commands: verify <virtualRepoKey>,"
                    + " composite <virtualRepoKey> <baseUrl>, transform <virtualRepoKey> <baseUrl> <file>,"
                    + " expirable <repoKey> <path>, serve <port>");
            System.exit(2);
        }
        ExampleHost host = new ExampleHost(new File(args[0]));
        System.out.print(host.run(args[1], Arrays.copyOfRange(args, 2, args.length)));
    }

    /**
     * Properties: cache.dir; local.KEY.dir; remote.KEY.url, remote.KEY.type,
     * remote.KEY.p2OriginalUrl; virtual.KEY.repositories, virtual.KEY.type, virtual.KEY.p2Urls
     * (lists are comma separated, folders relative to the file).
     */
    public ExampleHost(File configFile) throws IOException {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(configFile)) {
            props.load(in);
        }
        File base = configFile.getAbsoluteFile().getParentFile();
        File cacheDir = new File(base, props.getProperty("cache.dir", "cache"));
        for (String key : keys(props, "local")) {
            LocalRepoDescriptor descriptor = new LocalRepoDescriptor();
            init(descriptor, key, props.getProperty("local." + key + ".type"));
            config.getLocalRepositoriesMap().put(key, descriptor);
            repositoryService.addRepository(new LocalRepo(descriptor, new File(base, props.getProperty("local." + key + ".dir"))));
        }
        for (String key : keys(props, "remote")) {
            HttpRepoDescriptor descriptor = new HttpRepoDescriptor();
            init(descriptor, key, props.getProperty("remote." + key + ".type"));
            descriptor.setUrl(props.getProperty("remote." + key + ".url"));
            descriptor.setP2OriginalUrl(props.getProperty("remote." + key + ".p2OriginalUrl"));
            config.getRemoteRepositoriesMap().put(key, descriptor);
            repositoryService.addRepository(new HttpRepo(descriptor, new File(cacheDir, key), repositoryService));
        }
        for (String key : keys(props, "virtual")) {
            VirtualRepoDescriptor descriptor = new VirtualRepoDescriptor();
            init(descriptor, key, props.getProperty("virtual." + key + ".type"));
            P2Configuration p2 = new P2Configuration();
            p2.getUrls().addAll(list(props, "virtual." + key + ".p2Urls"));
            descriptor.setP2(p2);
            config.getVirtualRepositoriesMap().put(key, descriptor);
            repositoryService.addRepository(new VirtualRepo(descriptor, repositoryService));
        }
        for (VirtualRepoDescriptor virtual : config.getVirtualRepositoriesMap().values()) {
            for (String key : list(props, "virtual." + virtual.getKey() + ".repositories")) {
                virtual.getRepositories().add(descriptor(key));
            }
        }

        context.addBean(InternalRepositoryService.class, repositoryService);
        context.addBean(RepositoryService.class, repositoryService);
        context.addBean(DownloadService.class, repositoryService);
        context.addBean(AddonsManager.class, context);
        context.addBean(P2Addon.class, new P2AddonImpl());
        context.addBean(IndexChecker.class, new P2IndexChecker());
        context.addBean(CacheExpirable.class, new P2MetadataCacheExpirable());
        ContextHelper.bind(context);
        addReloadable(new XmlStreamTransformerServiceImpl());
    }

    /**
     * Registers the bean under the type its annotation names, then inits it.
     */
    @SuppressWarnings("unchecked")
    private void addReloadable(ReloadableBean bean) {
        Class<ReloadableBean> beanClass = (Class<ReloadableBean>) bean.getClass().getAnnotation(Reloadable.class).beanClass();
        context.addBean(beanClass, bean);
        bean.init();
    }

    public String run(String command, String... args) throws Exception {
        StringBuilder out = new StringBuilder();
        if ("verify".equals(command)) {
            verify(args[0], out);
        } else if ("composite".equals(command)) {
            composite(args[0], args[1], out);
        } else if ("transform".equals(command)) {
            transform(args[0], args[1], new File(args[2]), out);
        } else if ("expirable".equals(command)) {
            expirable(args[0], args[1], out);
        } else if ("serve".equals(command)) {
            serve(Integer.parseInt(args[0]));
        } else {
            throw new IllegalArgumentException("Unknown command: " + command);
        }
        return out.toString();
    }

    void verify(String virtualRepoKey, StringBuilder out) {
        BasicStatusHolder status = new BasicStatusHolder();
        List<P2Repo> p2Repos = context.addonByType(P2Addon.class).verifyRemoteRepositories(config,
                config.getVirtualRepositoriesMap().get(virtualRepoKey), null, null,
                new HashMap<String, List<String>>(), status);
        for (P2Repo p2Repo : p2Repos) {
            out.append(p2Repo.getRepoKey()).append(' ').append(p2Repo.getRepoUrl());
            if (descriptor(p2Repo.getRepoKey()) != null) {
                out.append(" [configured]\n");
            } else {
                out.append(" [new ").append(p2Repo.getDescriptor().getType()).append(": ")
                        .append(p2Repo.getDescriptor().getDescription()).append("]\n");
            }
        }
        printStatus(status, out);
    }

    void composite(String virtualRepoKey, String baseUrl, StringBuilder out) {
        VirtualRepo virtualRepo = repositoryService.virtualRepositoryByKey(virtualRepoKey);
        RepoPath root = virtualRepo.getRepoPath("");
        for (CompositeP2Repository composite : Arrays.asList(new CompositeMetadataRepository(root),
                new CompositeArtifactsRepository(root))) {
            composite.findReposContainingResource(virtualRepo, baseUrl);
            out.append(composite).append('\n');
            if (composite.isEmpty()) {
                out.append("(no child holds a P2 index)\n");
            }
            if (composite.getForbidden() != null) {
                out.append("forbidden: ").append(composite.getForbidden().getRepoPath()).append('\n');
            }
        }
    }

    void transform(String virtualRepoKey, String baseUrl, File file, StringBuilder out) throws IOException {
        P2Resource p2Resource = P2Resource.findFromFileName(file.getName());
        if (p2Resource == null) {
            throw new IllegalArgumentException("Not a P2 metadata file: " + file.getName());
        }
        XmlStreamTransformerService service = context.beanForType(XmlStreamTransformerService.class);
        XmlTransformer transformer = service.getXmlTransformer(p2Resource,
                P2Utils.getRemoteUrls(baseUrl, repositoryService.virtualRepositoryByKey(virtualRepoKey)));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        service.getXmlStreamTransformer(transformer, new FileInputStream(file), buffer).writeAll();
        out.append(buffer.toString("UTF-8")).append('\n');
    }

    void expirable(String repoKey, String path, StringBuilder out) {
        out.append("index checker: ").append(context.beanForType(IndexChecker.class)
                .isExpirable(descriptor(repoKey).getType(), repoKey, path)).append('\n');
        RemoteRepo remoteRepo = repositoryService.remoteRepositoryByKey(repoKey);
        if (remoteRepo instanceof HttpRepo) {
            out.append("cache expirable: ").append(context.beanForType(CacheExpirable.class)
                    .isExpirable(((HttpRepo) remoteRepo).getLocalCacheRepo(), path)).append('\n');
        }
    }

    /**
     * Serves the web UI on this machine until stopped: /virtual?key=... and /remote?key=...
     */
    void serve(int port) throws Exception {
        Server server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
        FilterHolder wicket = new FilterHolder(new WicketFilter(new HostApplication(this)));
        wicket.setInitParameter(WicketFilter.FILTER_MAPPING_PARAM, "/*");
        handler.addFilter(wicket, "/*", EnumSet.of(DispatcherType.REQUEST));
        handler.addServlet(DefaultServlet.class, "/");
        server.setHandler(handler);
        server.start();
        System.out.println("Serving on " + server.getURI());
        server.join();
    }

    static void printStatus(BasicStatusHolder status, StringBuilder out) {
        for (StatusEntry entry : status.getErrors()) {
            out.append("error: ").append(entry.getMessage()).append('\n');
        }
        for (StatusEntry entry : status.getWarnings()) {
            out.append("warning: ").append(entry.getMessage()).append('\n');
        }
    }

    RepoDescriptor descriptor(String key) {
        if (config.getLocalRepositoriesMap().containsKey(key)) {
            return config.getLocalRepositoriesMap().get(key);
        } else if (config.getRemoteRepositoriesMap().containsKey(key)) {
            return config.getRemoteRepositoriesMap().get(key);
        }
        return config.getVirtualRepositoriesMap().get(key);
    }

    private static void init(RepoDescriptor descriptor, String key, String type) {
        descriptor.setKey(key);
        descriptor.setType(type != null ? RepoType.valueOf(type) : RepoType.P2);
    }

    private static TreeSet<String> keys(Properties props, String kind) {
        TreeSet<String> keys = new TreeSet<String>();
        for (String name : props.stringPropertyNames()) {
            if (name.startsWith(kind + ".")) {
                keys.add(StringUtils.substringBeforeLast(StringUtils.removeStart(name, kind + "."), "."));
            }
        }
        return keys;
    }

    private static List<String> list(Properties props, String name) {
        List<String> values = new ArrayList<String>();
        for (String value : StringUtils.split(props.getProperty(name, ""), ',')) {
            values.add(value.trim());
        }
        return values;
    }
}
