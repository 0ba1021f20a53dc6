package epic.mychart.android.library.custominterfaces;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Interface for writing service request data to a stream, allowing
 * callers to handle {@link OutOfMemoryError}.
 */
public interface IServiceStreamWriter
{
    /**
     * Writes to an {@link OutputStream} via service connection.
     *
     * @param outputStream OutputStream object to which data is to be written
     */
    void writeToOuputStream(OutputStream outputStream) throws IOException, OutOfMemoryError;
}
