// Stand-in for the host platform's form operation base: the host hands it the view, the selected rows,
// the options and the operation's name, then calls invokeOperation().
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;

public class FormOperate {
    private IFormView view;
    private ListSelectedRowCollection listSelectedData;
    private final OperateOption option = new OperateOption();
    private String operateName;

    public OperationResult invokeOperation() {
        return null;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }

    public void setListSelectedData(ListSelectedRowCollection listSelectedData) {
        this.listSelectedData = listSelectedData;
    }

    public OperateOption getOption() {
        return option;
    }

    public String getOperateName() {
        return operateName;
    }

    public void setOperateName(String operateName) {
        this.operateName = operateName;
    }
}
