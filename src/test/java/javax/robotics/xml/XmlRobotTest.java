/*
 * Checks that XmlRobot rejects a robotML configuration whose only joint leaves out the twist
 * element, throwing XmlException while parsing an in-memory stream.
 */
package javax.robotics.xml;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;

import org.apache.xmlbeans.XmlException;
import org.junit.jupiter.api.Test;

class XmlRobotTest {

    @Test
    void jointWithoutTwistIsRejected() {
        String xml = """
                <robotConfiguration xmlns="robotML"><name>bad</name><joint><type>revolute</type>
                <theta>0</theta><d>0</d><a>1</a><qMin>-1</qMin><qMax>1</qMax><q>0</q><mass>1</mass>
                <cx>0</cx><cy>0</cy><cz>0</cz><Ixx>0</Ixx><Iyy>0</Iyy><Izz>0</Izz></joint>
                </robotConfiguration>""";
        // getBytes uses the default charset, which is enough here because the text is plain ASCII.
        assertThrows(XmlException.class, () -> new XmlRobot(new ByteArrayInputStream(xml.getBytes())));
    }
}
