/*
 * Fills the live activity's course field when the router injects into it: it fetches a
 * serialization service, casts the target to the live activity and reads the course extra from
 * that activity's launching intent.
 */
package com.zalrerex.cloudliveapp.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zalrerex.cloudlivepublish.model.bean.CourseBean;

public class LiveActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    LiveActivity substitute = (LiveActivity)target;
    substitute.liveCourse = (CourseBean) substitute.getIntent().getSerializableExtra(LiveActivity.EXTER_COURSE);
  }
}
