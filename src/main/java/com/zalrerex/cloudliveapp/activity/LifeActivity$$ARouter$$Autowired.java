/*
 * Copies the CourseBean passed in the launching intent under the key "exter_course" into a
 * LifeActivity's liveCourse field when ARouter injects it.
 */
package com.zalrerex.cloudliveapp.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zalrerex.cloudlivepublish.model.bean.CourseBean;

public class LifeActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    LifeActivity substitute = (LifeActivity)target;
    // The cast assumes target is a LifeActivity; an intent without the extra leaves liveCourse
    // null, and LifeActivity.onCreate finishes in that case.
    substitute.liveCourse = (CourseBean) substitute.getIntent().getSerializableExtra("exter_course");
  }
}
