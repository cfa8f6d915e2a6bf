// Stand-in for the host platform's list view: the rows the host's part shows and selects; counts refreshes.
package kd.bos.mvc.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.list.IListView;
import kd.bos.mvc.base.BaseView;

public class ListView extends BaseView implements IListView {
    public final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    public final ListSelectedRowCollection allRows = new ListSelectedRowCollection();
    public int refreshed;

    public ListView(FormShowParameter formShowParameter) {
        super(formShowParameter);
    }

    public String getEntityTypeId() {
        return getEntityId();
    }

    @Override
    public void clearSelection() {
        selectedRows.clear();
    }

    @Override
    public void refresh() {
        // Only counts the call; no rows are reloaded, unlike the platform's list refresh.
        refreshed++;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    public ListSelectedRowCollection getCurrentListAllRowCollection() {
        return allRows;
    }
}
