/*
 * Fills each table of a text-file spec with rows read from delimited text files. read has the
 * helper load its spec. For every table it then reads the comma-separated list of paths in that
 * table's resource attribute, splits each non-blank line on FIELD_SEPARATOR, and picks one field
 * per configured column by that column's index. An optional IPreLineProcessor rewrites each line
 * before the split, and charset chooses the file encoding.
 */
package com.rallario.tools.d2db.txt2db;

import com.rallario.tools.d2db.D2dbColumn;
import com.rallario.tools.d2db.D2dbFiles;
import com.rallario.tools.d2db.D2dbSpecHelper;
import com.rallario.tools.d2db.ID2dbDataReader;
import com.rallario.tools.d2db.txt2db.processor.IPreLineProcessor;
import com.rallario.um.exception.DataOperationException;
import com.rallario.util.ToolKit;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TxtFileReader implements ID2dbDataReader
{
    private static Log logger = LogFactory.getLog(TxtFileReader.class);

    /**
     * Passed to String.split, so it is a regular expression: "|" or "." must be escaped. Trailing
     * empty fields are kept, so "a,b,," gives four fields.
     */
    public String FIELD_SEPARATOR = ",";
    /**
     * When this is null or blank, files are read with FileReader in the platform default charset.
     */
    public String charset;

    private IPreLineProcessor preLineProcessor = null;

    public D2dbFiles read(D2dbSpecHelper dataSpecHelper) throws DataOperationException
    {
        dataSpecHelper.load();
        D2dbFiles dataSpec = dataSpecHelper.getD2dbFiles();

        // The spec's tables are cast to TxtFile, so the helper must build TxtFile entries, as
        // TxtSpecHelper does.
        for (TxtFile f : (List<TxtFile>) (List) dataSpec.getDts())
        {
            f.setData(readData(f));
        }
        return dataSpec;
    }

    /**
     * Rows from all listed files are appended in listing order into one array, with one entry per
     * configured column. If anything throws here, the error is printed and null is returned.
     */
    private String[][] readData(TxtFile txtFile)
    {
        String[][] data = null;

        try
        {
            List<D2dbColumn> columns = txtFile.getColumns();

            List<String[]> rows = new ArrayList<String[]>();

            String[] resources = txtFile.getResource().split(",");

            for (String file : resources)
            {
                // Each file catches its own errors, so an unreadable path is logged and the
                // remaining files are still read.
                readData(file, rows, columns);
            }

            data = new String[rows.size()][columns.size()];
            for (int i = 0; i < rows.size(); i++)
            {
                data[i] = rows.get(i);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return data;
    }

    private void readData(String file, List<String[]> rows, List<D2dbColumn> columns)
    {
        try
        {
            BufferedReader reader = null;
            if (ToolKit.isNullOrBlank(this.charset))
                reader = new BufferedReader(new FileReader(file));
            else
            {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), this.charset));
            }

            String tempTxt = null;

            while ((tempTxt = reader.readLine()) != null)
            {
                // Blank lines are skipped before the pre-line processor sees them.
                if (ToolKit.isNullOrBlank(tempTxt))continue;

                if (preLineProcessor != null)tempTxt = preLineProcessor.process(tempTxt);

                String[] tempData = tempTxt.split(FIELD_SEPARATOR, -1);

                String[] oneData = new String[columns.size()];
                D2dbColumn column = null;
                for (int i = 0; i < columns.size(); i++)
                {
                    column = columns.get(i);

                    // An index that is negative or past the line's last field leaves the value
                    // null. For example, with fields a,b a column with index 5 gets nothing from
                    // the line.
                    if ((column.getIndex() < tempData.length) && (column.getIndex() >= 0))
                    {
                        oneData[i] = tempData[column.getIndex()];
                    }

                    // A null or blank value takes the column default only when that default is
                    // non-blank; otherwise the value stays as read.
                    if (ToolKit.isNullOrBlank(oneData[i]))
                    {
                        if (!ToolKit.isNullOrBlank(column.getDefaultValue()))
                        {
                            oneData[i] = column.getDefaultValue(); //otherwise, assign the default value
                        }
                    }
                }
                rows.add(oneData);
            }

            reader.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            logger.error("Read file '" + file + "' error: " + e.getMessage());
        }
    }

    public String getFIELD_SEPARATOR() {
        return FIELD_SEPARATOR;
    }

    public void setFIELD_SEPARATOR(String fieldSeparator) {
        FIELD_SEPARATOR = fieldSeparator;
    }

    public IPreLineProcessor getPreLineProcessor() {
        return this.preLineProcessor;
    }

    public void setPreLineProcessor(IPreLineProcessor preLineProcessor) {
        this.preLineProcessor = preLineProcessor;
    }

    public String getCharset() {
        return this.charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }
}
