/*
 * Deserializes objects while ignoring serialVersionUID mismatches between the stream and the
 * classes present at runtime.
 */
package de.belrafen.bimmercode.models;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Stream used to restore previously saved objects
 */
public class SerialVersionInputStream extends ObjectInputStream {

    public SerialVersionInputStream(InputStream in) throws IOException {
        super(in);
    }

    @Override
    protected ObjectStreamClass readClassDescriptor() throws IOException,
            ClassNotFoundException {
        ObjectStreamClass resultClassDescriptor = super.readClassDescriptor();

        // Loads the class by name, so a class missing locally throws ClassNotFoundException.
        // lookup returns null for a class that is not Serializable, and then the stream descriptor
        // is kept.
        Class localClass = Class.forName(resultClassDescriptor.getName());
        ObjectStreamClass localClassDescriptor = ObjectStreamClass.lookup(localClass);

        if (localClassDescriptor != null) {
            final long localSerialUID = localClassDescriptor.getSerialVersionUID();
            final long streamSerialUID = resultClassDescriptor.getSerialVersionUID();

            // After the swap, field data from the stream is read against the local class's field
            // list, so the two layouts must still agree.
            if (streamSerialUID != localSerialUID) {
                // use the local class descriptor so a mismatching UID is ignored
                resultClassDescriptor = localClassDescriptor;
            }
        }

        return resultClassDescriptor;
    }
}
