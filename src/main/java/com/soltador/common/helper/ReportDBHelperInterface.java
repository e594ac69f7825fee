/*
 * Interface over reports of one type R; implementations are given their DAO through setDAO and
 * expose it through getDAO.
 */
package com.soltador.common.helper;

import com.soltador.objects.CommonReport;
import com.soltador.persistence.dao.AbstractDetailsDAO;

/**
 * Report storage operations, done through a details DAO.
 */
public interface ReportDBHelperInterface<R extends CommonReport> {

    void updateThumbnail(R report);

    AbstractDetailsDAO getDAO();

    void setDAO(AbstractDetailsDAO dao);

    long insert(R report);

    /**
     * delete and markReportRead take a long id, the same type that insert returns.
     */
    void delete(long id);

    void update(R report);

    void markReportRead(long reportId);
}
