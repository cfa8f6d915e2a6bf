// Stand-in for the host platform's bill page view: records the bills it was asked to load.
package kd.bos.mvc.bill;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.base.BaseView;

public class BillView extends BaseView {
    public final List<Object> loaded = new ArrayList<>();

    public BillView(FormShowParameter formShowParameter) {
        super(formShowParameter);
    }

    public void load(Object pk) {
        loaded.add(pk);
    }
}
