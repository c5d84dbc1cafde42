/*
 * Lets React Native (module name "viewUtil") ask native code to correct the Context of a rendered
 * view, identified by its React tag. correctContext queues a ViewBlock on the UIManagerModule, so
 * the lookup runs when the UI manager executes its queued blocks, after earlier view operations.
 * ViewBlock resolves the tag, wraps the current activity in a ReactDelegate, hands it the view,
 * and then resolves the promise.
 */
package com.briverex.lender.rn.module;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;
import com.briverex.lender.rn.base.ReactDelegate;

public class RNViewUtilModule extends ReactContextBaseJavaModule {

    @Override
    public String getName() {
        return "viewUtil";
    }

    public RNViewUtilModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * 纠正Context
     *
     * @param viewId
     */
    @ReactMethod
    public void correctContext(int viewId, Promise promise) {
        UIManagerModule uiManager = getReactApplicationContext().getNativeModule(UIManagerModule.class);
        // The promise is settled only inside ViewBlock.execute, once the UI manager runs the
        // block.
        uiManager.addUIBlock(new ViewBlock(viewId, getReactApplicationContext(), promise));
    }


    /**
     * Carries the tag, context and promise from the bridge call to the UI block run.
     */
    static class ViewBlock implements UIBlock {

        private int tag;
        private ReactApplicationContext reactApplicationContext;
        private Promise promise;

        public ViewBlock(int tag, ReactApplicationContext reactApplicationContext, Promise promise) {
            this.tag = tag;
            this.reactApplicationContext = reactApplicationContext;
            this.promise = promise;
        }

        @Override
        public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
            View view = null;
            try {
                // resolveView throws for an unknown or removed tag. Catching it lets the promise
                // below still be resolved.
                view = nativeViewHierarchyManager.resolveView(tag);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (view != null) {
                // The cast requires the current activity to be a FragmentActivity. The delegate is
                // built with an empty name and null, and here it is used only for correctContext.
                ReactDelegate reactDelegate = new ReactDelegate((FragmentActivity) reactApplicationContext.getCurrentActivity(), "", null);
                reactDelegate.correctContext(view);
            }
            // The promise resolves with null whether or not a view was found, so JavaScript cannot
            // tell whether a correction happened.
            promise.resolve(null);
        }
    }

}
