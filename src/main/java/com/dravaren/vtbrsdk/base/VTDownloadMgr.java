/*
 * Thin facade that forwards download commands to the AbstractVTDownload it was given. When that is
 * null, hasCurrentTask returns false and every other call does nothing.
 */
package com.dravaren.vtbrsdk.base;

public class VTDownloadMgr {


    private static final String TAG = "VTDownloadMgr";
    
    
    /**
     * Fixed at construction. If null, every method here becomes a no-op.
     */
    private AbstractVTDownload mAbstractVTDownload;

    public VTDownloadMgr(AbstractVTDownload mAbstractVTDownload) {
        this.mAbstractVTDownload = mAbstractVTDownload;
    }

    public void startDownload(String url,int modelType,String filePath,int modelId){
        if(mAbstractVTDownload != null){
            mAbstractVTDownload.startDownload(url,modelType,filePath,modelId);
        }
    }

    public void stopDownloadAll(boolean needDelete){
        if(mAbstractVTDownload != null){
            mAbstractVTDownload.stopDownloadAll(needDelete);
        }
    }

    public void stopDownload(int modelId){
        if(mAbstractVTDownload != null){
            mAbstractVTDownload.stopDownload(modelId);
        }
    }

    public boolean hasCurrentTask(int modelId){
        if(mAbstractVTDownload != null){
            return mAbstractVTDownload.hasCurrentTask(modelId);
        }
        return false;
    }

    /**
     * Only detaches the callback and does not stop tasks. Call stopDownloadAll first if downloads
     * should end too.
     */
    public void onDetach(){
        if(mAbstractVTDownload != null){
            mAbstractVTDownload.onDetach();
        }
    }


}
