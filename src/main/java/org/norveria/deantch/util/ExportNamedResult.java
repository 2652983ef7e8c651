/*
 * Writes roll-call results to an Excel workbook with JExcelAPI. Each of the two sheets gets a
 * header row and then one row per entry, named from titles and placed at sheetIndexes.
 * exportSuccess is reset at the start and set only after the workbook is written and closed. On
 * any exception the partial file is deleted and the flag stays false.
 */
package org.norveria.deantch.util;

import java.io.File;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.norveria.database.deantch.AbsentRecordDB;
import org.norveria.database.deantch.NameListDB;
import org.norveria.frame.util.FrameUtils;

/**
 * 把点名结果导出为 Excel (.xls) 文件: 文档目录下的 targetName.xls, 第一张表为学生名单及其缺勤次数,
 * 第二张表为各次缺勤记录
 */
public class ExportNamedResult {

    /** 最近一次导出是否成功 */
    public static boolean exportSuccess;

    public static void export(List<NameListDB> nameList, List<AbsentRecordDB> absentRecords, String targetName,
            String[] titles, int[] sheetIndexes) {
        // Reset first, so a caller checking the flag after a failed call does not see the previous
        // run's result.
        exportSuccess = false;
        WritableWorkbook book = null;
        File file = null;
        try {
            File dir = new File(FrameUtils.getDocumentDir());
            // The mkdirs result is ignored; if the directory is missing, createWorkbook throws and
            // the catch handles it.
            dir.mkdirs();
            file = new File(dir, targetName + ".xls");
            book = Workbook.createWorkbook(file);
            // titles and sheetIndexes need at least two entries each. Fewer entries throw
            // ArrayIndexOutOfBoundsException, which is caught and counts as a failure.
            WritableSheet names = book.createSheet(titles[0], sheetIndexes[0]);
            addRow(names, 0, "学号", "姓名", "班级", "年级");
            // The fifth header is added on its own because its column holds Number cells, not
            // text.
            names.addCell(new Label(4, 0, "缺勤次数"));
            for (int i = 0; i < nameList.size(); i++) {
                NameListDB stu = nameList.get(i);
                // Data starts under the header: list index i goes to row i + 1.
                addRow(names, i + 1, stu.stunum, stu.stuname, stu.stuclass, stu.stugrade);
                names.addCell(new Number(4, i + 1, stu.absent));
            }
            WritableSheet records = book.createSheet(titles[1], sheetIndexes[1]);
            addRow(records, 0, "课程", "学号", "姓名", "班级", "缺勤次数", "时间");
            for (int i = 0; i < absentRecords.size(); i++) {
                AbsentRecordDB record = absentRecords.get(i);
                // Four text cells come first, then the absent count in column 4 and the time as
                // text in column 5, matching the six headers.
                addRow(records, i + 1, record.coursename, record.stunum, record.stuname, record.stuclass);
                records.addCell(new Number(4, i + 1, record.absent));
                records.addCell(new Label(5, i + 1, record.time));
            }
            // write must come before close for the cells to be saved. Setting book to null after a
            // clean close stops finally from closing it again.
            book.write();
            book.close();
            book = null;
            exportSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (book != null) {
                try {
                    book.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The file is removed whenever the export did not complete, so no partial workbook is
            // left behind.
            if (!exportSuccess && file != null)
                file.delete();
        }
    }

    /**
     * Writes the given strings as text cells from column 0 onward. It throws on failure, so
     * export's catch treats the export as failed.
     */
    private static void addRow(WritableSheet sheet, int row, String... cells) throws Exception {
        for (int col = 0; col < cells.length; col++)
            sheet.addCell(new Label(col, row, cells[col]));
    }
}
