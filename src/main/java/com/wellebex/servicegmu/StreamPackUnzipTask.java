/*
 * Runs after a stream zip has been downloaded: unzips it through the owning task's manager and
 * reports the boolean outcome with that task's handler, type and inputParams.
 */
package com.wellebex.servicegmu;

/**
 * 流包zip下载完成后，解压文件任务
 */
class StreamPackUnzipTask implements Runnable {
    /**
     * 所属的下载任务
     */
    final StreamPackDownloadTask task;

    /**
     * 文件路径
     */
    final String filePath;

    StreamPackUnzipTask(StreamPackDownloadTask task, String filePath) {
        this.task = task;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        boolean result = task.manager.unzipStream(filePath);
        task.manager.sendResultWithHandler(task.h5AppId, task.handler, task.type, task.inputParams, result);
    }
}
