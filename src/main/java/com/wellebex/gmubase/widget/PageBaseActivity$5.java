package com.wellebex.gmubase.widget;

import com.wellebex.gmubase.buryingPoint.InformationCollection;

class PageBaseActivity$5 implements Runnable {
    final /* synthetic */ PageBaseActivity this$0;

    PageBaseActivity$5(final PageBaseActivity this$0) {
        this.this$0 = this$0;
    }

    public void run() {
        try {
            // Page-open tracking is skipped for both fragment wrapper activities. Any failure is
            // only printed, so tracking never breaks the page.
            if (!(this.this$0.getActivity() instanceof FragmentWrapperActivity)
                    && !(this.this$0.getActivity() instanceof FullScreenFragmentWrapperActivity) && InformationCollection.getInstance() != null) {
                InformationCollection.getInstance().openPage(this.this$0.mPageId, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
