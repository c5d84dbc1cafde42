/*
 * Relays two React Native load events across the process. RNConfigModule calls loadRNCompleted and
 * loadRNPageCompleted from JavaScript, and each call is forwarded to whichever listener is
 * currently registered. Only one listener of each kind is held: setting a new one replaces the
 * previous one, and a call made with none registered is dropped.
 */
package com.briverex.lender.rn.manager;

public class RNLoadManager {
    private RNLoadListener rnLoadListener;

    private RNLoadPageListener rnLoadPageListener;

    /**
     * The enum holder creates the single instance once, when the enum is first used.
     */
    private enum Singleton {
        INSTANCE;

        private RNLoadManager singleton;

        Singleton() {
            singleton = new RNLoadManager();
        }

        public RNLoadManager getInstance() {
            return singleton;
        }
    }

    private RNLoadManager() {
    }

    public static RNLoadManager getInstance() {
        return Singleton.INSTANCE.getInstance();
    }

    public void loadRNCompleted() {
        if (rnLoadListener != null) {
            rnLoadListener.loadRNCompleted();
        }
    }

    public void loadRNPageCompleted() {
        if (rnLoadPageListener != null) {
            rnLoadPageListener.loadRNPageCompleted();
        }
    }

    /**
     * Clearing the reference stops this singleton from keeping the registered object alive.
     */
    public void releaseRNLoad() {
        rnLoadListener = null;
    }

    public void releaseRNLoadPage() {
        rnLoadPageListener = null;
    }

    public void setRNLoadListener(RNLoadListener rnLoadListener) {
        this.rnLoadListener = rnLoadListener;
    }

    public void setRnLoadPageListener(RNLoadPageListener rnLoadPageListener) {
        this.rnLoadPageListener = rnLoadPageListener;
    }

    public interface RNLoadListener {
        void loadRNCompleted();
    }

    public interface RNLoadPageListener {
        void loadRNPageCompleted();
    }
}
