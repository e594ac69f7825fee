/*
 * Adapts a ValuesDetailsDAO to the shared ReportDBHelperInterface for ValuesReport, passing each
 * insert, update, delete, read-mark and thumbnail call straight to the one DAO it holds.
 */
package com.soltador.values.persistence.helper;

import com.soltador.common.helper.ReportDBHelperInterface;
import com.soltador.persistence.dao.AbstractDetailsDAO;
import com.soltador.utilities.Log;
import com.soltador.values.objects.ValuesReport;
import com.soltador.values.persistence.dao.ValuesDetailsDAO;

public class ReportDBHelper implements ReportDBHelperInterface<ValuesReport> {
    private ValuesDetailsDAO mDAO;

    public ReportDBHelper(ValuesDetailsDAO mDAO) {
        this.mDAO = mDAO;
    }

    @Override
    public void updateThumbnail(ValuesReport valuesReport) {
        mDAO.updateThumbnail(valuesReport);
    }

    @Override
    public AbstractDetailsDAO getDAO() {
        return mDAO;
    }

    @Override
    public void setDAO(AbstractDetailsDAO dao) {
        // The cast throws ClassCastException for any AbstractDetailsDAO that is not a
        // ValuesDetailsDAO, while null passes the cast and is stored.
        mDAO = (ValuesDetailsDAO) dao;
    }

    @Override
    public long insert(ValuesReport report)
    {
        Log.d("ReportDBHelper", "insert report");
        // Returns whatever id the DAO's insert reports, without checking it.
        return mDAO.insert(report);
    }

    @Override
    public void delete(long id)
    {
        mDAO.delete(id);
    }

    @Override
    public void update(ValuesReport report)
    {
        mDAO.update(report);
    }

    @Override
    public void markReportRead(long reportId)
    {
        mDAO.markReportRead(reportId);
    }
}
