/*
 * Dagger factory that builds a new StoryListener through ProducerModule.create on each get. The
 * AuthManager provider is wrapped with DoubleCheck.lazy, so it is only resolved when the listener
 * first asks for it and is then reused. The other three providers are resolved immediately on
 * every get. A null result from the module is rejected by checkNotNull.
 */
package app.cloud.story;

import app.auth.AuthManager;
import app.cloud.serverscan.ServerScanTrigger;
import app.media.payloads.StoryResults;
import app.util.CloudUtils;
import app.widget.FolderEvents;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ProducerFactory implements Factory<StoryListener> {
    public final ProducerModule module;
    public final Provider<AuthManager> clientProvider;
    public final Provider<StoryResults> layoutProvider;
    public final Provider<FolderEvents> playerProvider;
    public final Provider<ServerScanTrigger> settingsProvider;

    public ProducerFactory(ProducerModule module, Provider<AuthManager> clientProvider, Provider<StoryResults> layoutProvider, Provider<FolderEvents> playerProvider, Provider<ServerScanTrigger> settingsProvider) {
        this.module = module;
        this.clientProvider = clientProvider;
        this.layoutProvider = layoutProvider;
        this.playerProvider = playerProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public StoryListener get() {
        StoryListener storyListener = this.module.create(DoubleCheck.lazy(this.clientProvider), this.layoutProvider.get(), this.playerProvider.get(), this.settingsProvider.get());
        CloudUtils.checkNotNull(storyListener, "Cannot return null from a non-@Nullable @Provides method");
        return storyListener;
    }
}
