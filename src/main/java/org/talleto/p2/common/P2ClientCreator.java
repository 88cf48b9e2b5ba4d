/*
 * Chooses the P2Client for a repo. A remote client is built when the key and URL are given and the
 * repository service knows a remote repo by that key; otherwise a local client is built for the
 * key.
 */
package org.talleto.p2.common;

import org.apache.commons.lang.StringUtils;
import org.talleto.api.context.ContextHelper;
import org.talleto.repo.HttpRepo;
import org.talleto.repo.service.InternalRepositoryService;

public class P2ClientCreator {

    public static P2Client create(String repoKey, String repoUrl) {
        P2Client client = createRemoteClient(repoKey, repoUrl);
        if (client == null) {
            client = createLocalClient(repoKey);
        }
        return client;
    }

    private static P2Client createRemoteClient(String repoKey, String repoUrl) {
        if (StringUtils.isEmpty(repoKey) || StringUtils.isBlank(repoUrl)) {
            return null;
        }
        InternalRepositoryService repositoryService =
                ContextHelper.get().beanForType(InternalRepositoryService.class);
        // The remote repo is cast to HttpRepo. A null lookup falls through to the local client.
        HttpRepo httpRepo = (HttpRepo) repositoryService.remoteRepositoryByKey(repoKey);
        if (httpRepo == null) {
            return null;
        }
        return new P2RemoteClient(httpRepo, repoUrl);
    }

    private static P2Client createLocalClient(String repoKey) {
        return new P2LocalClient(repoKey);
    }
}
