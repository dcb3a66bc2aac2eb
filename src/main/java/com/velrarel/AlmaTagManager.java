/*
 * Loads a Google Tag Manager container when constructed and publishes the loaded holder through
 * ContainerHolderSingleton for code elsewhere to use. Loading is asynchronous: the constructor
 * returns at once, and the result callback later checks the status, logs the outcome and, on
 * success, runs callback registration for the container. It also attaches a listener so
 * registration runs again for each later container version the holder reports.
 */
package com.velrarel;

import android.content.Context;

import com.velrarel.tracking.ContainerHolderSingleton;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AlmaTagManager {
    private TagManager tagManager;

    /**
     * The container id comes from a string resource, and loadContainerPreferNonDefault asks for a
     * saved or network copy over the default one.
     */
    public AlmaTagManager(Context context) {
        tagManager = TagManager.getInstance(context);
        tagManager.setVerboseLoggingEnabled(true);
        PendingResult<ContainerHolder> pending = tagManager.loadContainerPreferNonDefault(context.getString(R.string.gtm_container_id),
                0);
        // The Tag Manager API gives the callback at most two seconds; if loading is slower it is
        // called with an unsuccessful status and takes the failure branch.
        pending.setResultCallback(new ResultCallback<ContainerHolder>() {
            @Override
            public void onResult(ContainerHolder containerHolder) {
                // The holder is stored before the status check, so other code can reach it even
                // when loading failed.
                ContainerHolderSingleton.setContainerHolder(containerHolder);
                Container container = containerHolder.getContainer();
                if (!containerHolder.getStatus().isSuccess()) {
                    MLog.error("GTM", "failure loading container", null);
                    return;
                }
                MLog.debug("GTM", "successfully loaded container");
                ContainerHolderSingleton.setContainerHolder(containerHolder);
                ContainerLoadedCallback.registerCallbacksForContainer(container);
                containerHolder.setContainerAvailableListener(new ContainerLoadedCallback());
            }
        }, 2, TimeUnit.SECONDS);
    }

    public void pushEvent(String event, Map<String, Object> map) {

    }

    /**
     * Called by the holder when a newer container version becomes available, so registration is
     * repeated against that container.
     */
    private static class ContainerLoadedCallback implements ContainerHolder.ContainerAvailableListener {
        @Override
        public void onContainerAvailable(ContainerHolder containerHolder, String containerVersion) {
            registerCallbacksForContainer(containerHolder.getContainer());
        }

        public static void registerCallbacksForContainer(Container container) {
        }
    }

    /**
     * Implements the Tag Manager hook for function-call tags, which gets the tag name and its
     * parameter map.
     */
    private static class CustomTagCallback implements Container.FunctionCallTagCallback{

        @Override
        public void execute(String tagName, Map<String, Object> parameters) {

        }
    }

    private static class CustomMacroCallback implements Container.FunctionCallMacroCallback{

        @Override
        public Object getValue(String macroName, Map<String, Object> parameters) {
            return null;
        }
    }
}
