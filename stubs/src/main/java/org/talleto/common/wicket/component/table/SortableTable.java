/* Stand-in for the host: data table with sortable headers and paging. */
package org.talleto.common.wicket.component.table;

import java.util.List;

import org.apache.wicket.extensions.ajax.markup.html.repeater.data.table.AjaxFallbackDefaultDataTable;
import org.apache.wicket.extensions.markup.html.repeater.data.table.IColumn;
import org.apache.wicket.extensions.markup.html.repeater.data.table.ISortableDataProvider;

public class SortableTable<T> extends AjaxFallbackDefaultDataTable<T> {

    public SortableTable(String id, List<IColumn<T>> columns, ISortableDataProvider<T> dataProvider,
            int rowsPerPage) {
        super(id, columns, dataProvider, rowsPerPage);
    }
}
