/*
 * Fills the activity's course field from its launching intent: inject looks up the router's
 * serialization service, casts the target to LiveRtcActivity, and reads the serializable extra
 * under "exter_course" as a CourseBean.
 */
package com.zalrerex.cloudliveapp.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.zalrerex.cloudlivepublish.model.bean.CourseBean;

public class LiveRtcActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    LiveRtcActivity substitute = (LiveRtcActivity)target;
    substitute.liveCourse = (CourseBean)substitute.getIntent().getSerializableExtra("exter_course");
  }
}
