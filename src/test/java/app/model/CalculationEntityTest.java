/*
 * Tests CalculationEntity's derived operands and its Parcelable round trip. entity() passes the
 * default mask 896 (128 + 256 + 512), so the eighth to tenth arguments, given as 0, null and 0,
 * are replaced by their defaults. The first test traces how operation and form pick the first
 * operand, the result and the asked operand. The second writes two entities to a parcel and reads
 * them back.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import model.AnswerSource;
import model.ArithmeticOperation;
import model.OperandForm;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalculationEntityTest {

    /** As PracticeViewModel builds it, with the defaults for first operand, options and entered result. */
    private static CalculationEntity entity(ArithmeticOperation operation, OperandForm form, AnswerSource source, int factor, int row) {
        return new CalculationEntity(operation, form, source, false, false, factor, row, 0, null, 0, 896, null);
    }

    @Test
    public void resultAndAskedOperandFollowOperationAndForm() {
        // 3 × 7 = 21
        CalculationEntity times = entity(ArithmeticOperation.MULTIPLICATION, OperandForm.RESULT, AnswerSource.KEYBOARD, 3, 7);
        assertEquals(3, times.getFirstOperand());
        assertEquals(21, times.getResult());
        assertEquals(21, times.getQuestionOperand());
        // FIRST_OPERAND asks for the first operand instead of the result.
        assertEquals(3, entity(ArithmeticOperation.MULTIPLICATION, OperandForm.FIRST_OPERAND, AnswerSource.KEYBOARD, 3, 7).getQuestionOperand());
        // 12 ÷ 4 = 3
        CalculationEntity divided = entity(ArithmeticOperation.DIVISION, OperandForm.RESULT, AnswerSource.KEYBOARD, 3, 4);
        // In division the factor is the quotient: the first operand is 3 × 4 = 12 and the result
        // is 3.
        assertEquals(12, divided.getFirstOperand());
        assertEquals(3, divided.getResult());
        assertEquals(3, divided.getQuestionOperand());
        assertEquals(12, entity(ArithmeticOperation.DIVISION, OperandForm.FIRST_OPERAND, AnswerSource.KEYBOARD, 3, 4).getQuestionOperand());
        // A KEYBOARD entity gets no predefined answers.
        assertTrue(times.getPredefinedAnswers().isEmpty());
        try {
            entity(ArithmeticOperation.MULTIPLICATION, OperandForm.MIXED, AnswerSource.KEYBOARD, 3, 7);
            // An AssertionError is not caught by the IllegalArgumentException handler, so reaching
            // this line fails the test.
            throw new AssertionError("MIXED accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void parcelRoundTripKeepsEveryField() {
        CalculationEntity[] entities = {
                entity(ArithmeticOperation.DIVISION, OperandForm.FIRST_OPERAND, AnswerSource.PREDEFINED, 6, 9),
                new CalculationEntity(ArithmeticOperation.MULTIPLICATION, OperandForm.RESULT, AnswerSource.KEYBOARD, true, true, 0, 12, 0, null, 0, 896, null)};
        for (CalculationEntity entity : entities) {
            // A negative entered result checks that the sign survives the parcel.
            entity.setEnteredResult(-7);
            Parcel parcel = Parcel.obtain();
            entity.writeToParcel(parcel, 0);
            // A trailing int after the entity: if createFromParcel read more or fewer bytes than
            // writeToParcel wrote, the readInt below would not return 4711.
            parcel.writeInt(4711);
            parcel.setDataPosition(0);
            CalculationEntity back = CalculationEntity.CREATOR.createFromParcel(parcel);
            assertEquals(entity, back);
            assertEquals(entity.getPredefinedAnswers(), back.getPredefinedAnswers());
            assertEquals(-7, back.getEnteredResult());
            assertEquals(4711, parcel.readInt());
            parcel.recycle();
        }
    }
}
