/*
 * Streams the rows of a prepared query as items of a publisher. open runs the query, hasNext and
 * getNext step through the result set one row ahead, and subclasses turn the current row into an
 * item through getRowObject. close releases the result set, after which hasNext reports no more
 * rows.
 */
package com.calnolio.actor.async.streams.sql;

import com.calnolio.actor.async.streams.AbstractPublisher;
import com.calnolio.actor.interfaces.Logger;
import com.calnolio.base.superjava.EnhancedBySuperJava;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.function.Consumer;

@EnhancedBySuperJava
public abstract class SQLPublisher<T>
    extends AbstractPublisher<T> {

    private final PreparedStatement statement;
    private ResultSet resultSet;
    private boolean fetchPending = true;
    private boolean hasCurrentRow;


    protected SQLPublisher(Consumer<Runnable> dispatch, Logger logger, PreparedStatement statement) {
        super(dispatch, logger);
        this.statement = statement;
    }

    @Override
    protected boolean hasNext()
        throws SQLException {

        if (resultSet == null) {
            return false;
        }
        // Advances the cursor only once per row, so repeated hasNext calls return the cached
        // answer and never skip a row.
        if (fetchPending) {
            hasCurrentRow = resultSet.next();
            fetchPending = false;
        }
        return hasCurrentRow;
    }

    @Override
    protected T getNext()
        throws SQLException {

        assert resultSet != null;
        assert !fetchPending;
        // Setting the flag before reading the row makes the following hasNext move to the next
        // row.
        fetchPending = true;
        return getRowObject(resultSet);
    }

    protected abstract T getRowObject(ResultSet resultSet) throws SQLException;

    @Override
    protected void open()
        throws SQLException {

        resultSet = statement.executeQuery();
    }

    @Override
    protected void close()
        throws SQLException {

        resultSet.close();
        resultSet = null;
    }
}
