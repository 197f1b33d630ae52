package com.zalrerex.cloudlivepublish.presenter;

import com.zalrerex.cloudlivepublish.interfaces.IFileTransfer;
import com.zalrerex.cloudlivepublish.model.bean.CourseBean;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Takes the scaled pictures' paths and uploads them for the live course (the course id names
 * them to the server; none without a course).
 */
class FileTransferPresenterImpl$2 implements Consumer<List<String>> {
    private final FileTransferPresenterImpl presenter;
    private final CourseBean course;
    final IFileTransfer.UpdateImageCallback callback;

    FileTransferPresenterImpl$2(FileTransferPresenterImpl presenter, CourseBean course, IFileTransfer.UpdateImageCallback callback) {
        this.presenter = presenter;
        this.course = course;
        this.callback = callback;
    }

    @Override
    public void accept(List<String> paths) {
        presenter.fileTransfer.uploadFiles(course == null ? null : course.courseId, paths, new FileTransferPresenterImpl$2$1(this));
    }
}
