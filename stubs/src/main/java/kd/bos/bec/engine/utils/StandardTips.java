// Stand-in for the host platform's standard tips: the no-row tip, and the tips form built from a title and body.
package kd.bos.bec.engine.utils;

import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class StandardTips {
    private final IFormView view;

    private StandardTips(IFormView view) {
        this.view = view;
    }

    public static StandardTips view(IFormView view) {
        return new StandardTips(view);
    }

    public void notSelectRow() {
        view.showTipNotification("请选择要执行的数据。");
    }

    /** One line per message. */
    public static String batchOptionMsgContent(List<String> messages) {
        StringBuilder body = new StringBuilder();
        for (String message : messages) {
            body.append("<p>").append(message).append("</p>\n");
        }
        return body.toString();
    }

    public FormShowParameter buildTipsParam(String title, String body, Object icon) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wf_standardtips");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("title", title);
        parameter.setCustomParam("body", body);
        return parameter;
    }
}
