package com.zalrerex.cloudlivepublish.presenter;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

/**
 * Emits the scaled path list once and never calls onComplete, so subscribers only see onNext.
 */
class FileTransferPresenterImpl$3 implements ObservableOnSubscribe<List<String>> {
    private FileTransferPresenterImpl presenter;
    private List imageList;

    FileTransferPresenterImpl$3(FileTransferPresenterImpl presenter, List imageList) {
        this.presenter = presenter;
        this.imageList = imageList;
    }

    @Override
    public void subscribe(ObservableEmitter<List<String>> emitter) throws Exception {
        // Blocking file I/O that runs on the subscribing scheduler.
        List<String> list = FileTransferPresenterImpl.scaleAndSaveImages(imageList);
        emitter.onNext(list);
    }
}
