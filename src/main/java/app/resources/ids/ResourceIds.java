/*
 * Holds two kinds of shared static data: a long list of small int constants written in hex, and a
 * set of int arrays built once in the static initializer. No code here reads or combines them;
 * other classes refer to them by name. The ints are compile-time constants, so readers get their
 * values copied in without loading this class. The first access to any array field runs the static
 * block, which builds every array at once. Array values are written in decimal, and within each
 * array they appear in strictly ascending order with no repeats.
 */
package app.resources.ids;

/**
 * Declared final, so it cannot be subclassed. No constructor is written, so Java supplies a public
 * no-argument one, but every member is static and an instance would carry no state of its own.
 * Callers read fields through the class name, as in ResourceIds.indexA0 or
 * ResourceIds.attributeIdsPrimary, and never need an object.
 */
public final class ResourceIds {
    /**
     * Each int here is a constant variable: static, final, primitive and set from a constant
     * expression. So javac copies its value into every class that reads it, and such a read does
     * not cause this class to be initialized. A changed value therefore reaches a caller only
     * after that caller is recompiled. Hex literals are ordinary ints, so 0x0000000c is 12. The
     * names made of an upper-case letter plus 0 climb by one per letter from here, A0 = 12 through
     * Z0 = 0x25 = 37.
     */
    public static final int indexA0 = 0x0000000c;
    /**
     * Values are not unique across names: indexA2 is 3, the same as indexB5, indexH and indexT. An
     * int alone therefore cannot tell which constant it came from. Two constants with equal values
     * also cannot both label cases in one switch, because Java rejects duplicate case labels even
     * when they are written with different names.
     */
    public static final int indexA2 = 0x00000003;
    /**
     * Many names hold 0, among them indexA3, indexB4, indexD2, indexF3 and indexH2. Each begins a
     * short run that the following letters with the same digit continue, for example indexB4 = 0,
     * indexC4 = 1, indexD4 = 2. So equal values across digits, or within one digit group, mark
     * separate runs and not one shared sequence.
     */
    public static final int indexA3 = 0x00000000;
    /**
     * Names made of an upper-case letter plus 5 form one unbroken run from indexA5 = 2 to indexZ5
     * = 0x1b = 27, one step per letter. The lower-case names with the same digit do not continue
     * that run. They restart from 0, so indexe5 and indexA5 are unrelated in value even though
     * they share the digit.
     */
    public static final int indexA5 = 0x00000002;
    /**
     * indexA6 = 0x36 = 54 continues directly after indexz6 = 0x35 = 53. The digit-6 names
     * therefore form one chain from indexa6 = 28 up to indexK6 = 66, lower-case letters first and
     * then upper-case letters, with one jump at indexD6.
     */
    public static final int indexA6 = 0x00000036;
    public static final int indexB0 = 0x0000000d;
    public static final int indexB3 = 0x00000001;
    public static final int indexB4 = 0x00000000;
    public static final int indexB5 = 0x00000003;
    public static final int indexB6 = 0x00000037;
    public static final int indexC0 = 0x0000000e;
    public static final int indexC3 = 0x00000002;
    public static final int indexC4 = 0x00000001;
    public static final int indexC5 = 0x00000004;
    public static final int indexC6 = 0x00000038;
    public static final int indexD0 = 0x0000000f;
    public static final int indexD2 = 0x00000000;
    public static final int indexD4 = 0x00000002;
    public static final int indexD5 = 0x00000005;
    /**
     * indexD6 jumps from indexC6 = 0x38 = 56 to 0x3b = 59, so no digit-6 name in this list holds
     * 57 or 58. The chain from indexa6 to indexK6 is therefore not a dense range: it covers 39
     * names over the 41 values from 28 to 66.
     */
    public static final int indexD6 = 0x0000003b;
    public static final int indexE0 = 0x00000010;
    public static final int indexE2 = 0x00000001;
    public static final int indexE4 = 0x00000003;
    public static final int indexE5 = 0x00000006;
    public static final int indexE6 = 0x0000003c;
    /**
     * Names made of a bare upper-case letter hold 1 to 8, from indexF up to indexM. A second run
     * starts at indexQ = 0 and reaches indexZ = 9. The two runs overlap, so indexF and indexR are
     * both 1, and indexM = 8 equals indexY.
     */
    public static final int indexF  = 0x00000001;
    public static final int indexF0 = 0x00000011;
    public static final int indexF2 = 0x00000002;
    public static final int indexF3 = 0x00000000;
    public static final int indexF4 = 0x00000004;
    public static final int indexF5 = 0x00000007;
    public static final int indexF6 = 0x0000003d;
    public static final int indexG  = 0x00000002;
    public static final int indexG0 = 0x00000012;
    public static final int indexG3 = 0x00000001;
    public static final int indexG4 = 0x00000005;
    public static final int indexG5 = 0x00000008;
    public static final int indexG6 = 0x0000003e;
    public static final int indexH  = 0x00000003;
    public static final int indexH0 = 0x00000013;
    public static final int indexH2 = 0x00000000;
    public static final int indexH4 = 0x00000006;
    public static final int indexH5 = 0x00000009;
    public static final int indexH6 = 0x0000003f;
    public static final int indexI  = 0x00000004;
    public static final int indexI0 = 0x00000014;
    public static final int indexI2 = 0x00000001;
    public static final int indexI3 = 0x00000000;
    public static final int indexI4 = 0x00000007;
    public static final int indexI5 = 0x0000000a;
    public static final int indexI6 = 0x00000040;
    public static final int indexJ  = 0x00000005;
    public static final int indexJ0 = 0x00000015;
    public static final int indexJ2 = 0x00000002;
    public static final int indexJ3 = 0x00000001;
    public static final int indexJ4 = 0x00000008;
    public static final int indexJ5 = 0x0000000b;
    public static final int indexJ6 = 0x00000041;
    public static final int indexK  = 0x00000006;
    public static final int indexK0 = 0x00000016;
    /**
     * indexK1 = 0 is followed by indexL1 = 2, and the run goes on to indexO1 = 5. So no upper-case
     * digit-1 name in this stretch holds 1. The later indexQ1, indexU1 and indexW1 each restart at
     * 0.
     */
    public static final int indexK1 = 0x00000000;
    public static final int indexK2 = 0x00000003;
    public static final int indexK4 = 0x00000009;
    public static final int indexK5 = 0x0000000c;
    /**
     * At 0x42 = 66, indexK6 is the largest value among all the ints in this class. Used as an
     * index, it needs an array of at least 67 entries, because Java throws
     * ArrayIndexOutOfBoundsException for any index equal to or beyond the length.
     */
    public static final int indexK6 = 0x00000042;
    public static final int indexL  = 0x00000007;
    public static final int indexL0 = 0x00000017;
    public static final int indexL1 = 0x00000002;
    public static final int indexL2 = 0x00000004;
    public static final int indexL3 = 0x00000000;
    public static final int indexL5 = 0x0000000d;
    public static final int indexM  = 0x00000008;
    public static final int indexM0 = 0x00000018;
    public static final int indexM1 = 0x00000003;
    public static final int indexM2 = 0x00000005;
    public static final int indexM3 = 0x00000001;
    public static final int indexM5 = 0x0000000e;
    /**
     * indexM6 drops back to 0 right after the chain of digit-6 values ends at indexK6 = 66. So a
     * shared digit does not mean a shared ordering: indexM6, indexN6 and indexO6 (0, 1, 2) sit
     * below every name from indexa6 onward.
     */
    public static final int indexM6 = 0x00000000;
    public static final int indexN0 = 0x00000019;
    public static final int indexN1 = 0x00000004;
    public static final int indexN2 = 0x00000006;
    public static final int indexN3 = 0x00000002;
    public static final int indexN5 = 0x0000000f;
    public static final int indexN6 = 0x00000001;
    public static final int indexO0 = 0x0000001a;
    public static final int indexO1 = 0x00000005;
    public static final int indexO2 = 0x00000007;
    public static final int indexO5 = 0x00000010;
    public static final int indexO6 = 0x00000002;
    public static final int indexP0 = 0x0000001b;
    public static final int indexP2 = 0x00000008;
    public static final int indexP3 = 0x00000000;
    /**
     * indexP4 starts a second digit-4 run, going from 0 up to indexW4 = 7. It overlaps the earlier
     * run from indexB4 = 0 to indexK4 = 9, so indexP4 equals indexB4 and indexW4 equals indexI4.
     */
    public static final int indexP4 = 0x00000000;
    public static final int indexP5 = 0x00000011;
    /**
     * indexQ restarts the bare-letter names at 0, below indexF = 1, which is why letter order and
     * value order disagree between the two halves of the alphabet.
     */
    public static final int indexQ  = 0x00000000;
    public static final int indexQ0 = 0x0000001c;
    public static final int indexQ1 = 0x00000000;
    public static final int indexQ2 = 0x00000009;
    public static final int indexQ3 = 0x00000001;
    public static final int indexQ4 = 0x00000001;
    public static final int indexQ5 = 0x00000012;
    public static final int indexR  = 0x00000001;
    public static final int indexR0 = 0x0000001d;
    public static final int indexR1 = 0x00000001;
    public static final int indexR2 = 0x0000000a;
    public static final int indexR3 = 0x00000002;
    public static final int indexR4 = 0x00000002;
    public static final int indexR5 = 0x00000013;
    public static final int indexS  = 0x00000002;
    public static final int indexS0 = 0x0000001e;
    public static final int indexS2 = 0x0000000b;
    public static final int indexS4 = 0x00000003;
    public static final int indexS5 = 0x00000014;
    public static final int indexT  = 0x00000003;
    public static final int indexT0 = 0x0000001f;
    public static final int indexT2 = 0x0000000c;
    public static final int indexT4 = 0x00000004;
    public static final int indexT5 = 0x00000015;
    public static final int indexU  = 0x00000004;
    public static final int indexU0 = 0x00000020;
    public static final int indexU1 = 0x00000000;
    public static final int indexU2 = 0x0000000d;
    public static final int indexU3 = 0x00000000;
    public static final int indexU4 = 0x00000005;
    public static final int indexU5 = 0x00000016;
    public static final int indexV  = 0x00000005;
    public static final int indexV0 = 0x00000021;
    public static final int indexV2 = 0x0000000e;
    public static final int indexV3 = 0x00000001;
    public static final int indexV4 = 0x00000006;
    public static final int indexV5 = 0x00000017;
    public static final int indexW  = 0x00000006;
    public static final int indexW0 = 0x00000022;
    public static final int indexW1 = 0x00000000;
    public static final int indexW2 = 0x0000000f;
    public static final int indexW3 = 0x00000002;
    public static final int indexW4 = 0x00000007;
    public static final int indexW5 = 0x00000018;
    public static final int indexX  = 0x00000007;
    public static final int indexX0 = 0x00000023;
    public static final int indexX1 = 0x00000001;
    public static final int indexX2 = 0x00000010;
    public static final int indexX3 = 0x00000003;
    public static final int indexX5 = 0x00000019;
    public static final int indexY  = 0x00000008;
    public static final int indexY0 = 0x00000024;
    /**
     * indexX2 = 0x10 = 16 is followed by indexY2 = 0x13 = 19, so the digit-2 run skips 17 and 18.
     * indexZ2 = 0x14 = 20 then ends it. A maintainer cannot infer a neighbour's value by adding
     * one at this step.
     */
    public static final int indexY2 = 0x00000013;
    public static final int indexY3 = 0x00000004;
    public static final int indexY5 = 0x0000001a;
    public static final int indexZ  = 0x00000009;
    public static final int indexZ0 = 0x00000025;
    public static final int indexZ2 = 0x00000014;
    public static final int indexZ5 = 0x0000001b;
    /**
     * The lower-case digit-0 names split into two runs: indexa0 to indexk0 hold 10 to 20, and
     * indexo0 to indexz0 hold 0 to 11. Because the runs overlap, indexa0 and indexy0 are both 10,
     * and indexb0 and indexz0 are both 11.
     */
    public static final int indexa0 = 0x0000000a;
    /**
     * indexa1 = 0x27 = 39, indexb1 = 40 and indexc1 = 41 run far above the other lower-case
     * digit-1 names. Those restart at 0, from indexe1 up to indexk1 = 6, from indexm1 to indexn1,
     * and from indexq1 to indexr1.
     */
    public static final int indexa1 = 0x00000027;
    /**
     * indexa6 = 0x1c = 28 opens the lower-case digit-6 run, which climbs by one per letter to
     * indexz6 = 0x35 = 53 with no gaps.
     */
    public static final int indexa6 = 0x0000001c;
    public static final int indexb0 = 0x0000000b;
    public static final int indexb1 = 0x00000028;
    public static final int indexb2 = 0x00000000;
    public static final int indexb3 = 0x00000000;
    public static final int indexb6 = 0x0000001d;
    public static final int indexc0 = 0x0000000c;
    public static final int indexc1 = 0x00000029;
    public static final int indexc2 = 0x00000001;
    public static final int indexc3 = 0x00000001;
    public static final int indexc6 = 0x0000001e;
    public static final int indexd0 = 0x0000000d;
    public static final int indexd2 = 0x00000002;
    public static final int indexd3 = 0x00000002;
    public static final int indexd6 = 0x0000001f;
    public static final int indexe0 = 0x0000000e;
    public static final int indexe1 = 0x00000000;
    /**
     * The lower-case digit-5 names run in pieces. indexe5 and indexi5 are both 0, indexj5 to
     * indexs5 climb 1 to 10, and indext5 and indexu5 then step by two. After that, indexw5 and
     * indexy5 return to 0 and indexz5 is 1.
     */
    public static final int indexe5 = 0x00000000;
    public static final int indexe6 = 0x00000020;
    public static final int indexf0 = 0x0000000f;
    public static final int indexf1 = 0x00000001;
    public static final int indexf3 = 0x00000001;
    public static final int indexf6 = 0x00000021;
    public static final int indexg0 = 0x00000010;
    public static final int indexg1 = 0x00000002;
    public static final int indexg3 = 0x00000002;
    public static final int indexg6 = 0x00000022;
    public static final int indexh0 = 0x00000011;
    public static final int indexh1 = 0x00000003;
    public static final int indexh3 = 0x00000003;
    public static final int indexh6 = 0x00000023;
    public static final int indexi0 = 0x00000012;
    public static final int indexi1 = 0x00000004;
    public static final int indexi3 = 0x00000004;
    public static final int indexi5 = 0x00000000;
    public static final int indexi6 = 0x00000024;
    public static final int indexj0 = 0x00000013;
    public static final int indexj1 = 0x00000005;
    public static final int indexj3 = 0x00000006;
    public static final int indexj5 = 0x00000001;
    public static final int indexj6 = 0x00000025;
    public static final int indexk0 = 0x00000014;
    public static final int indexk1 = 0x00000006;
    public static final int indexk3 = 0x00000007;
    public static final int indexk5 = 0x00000002;
    public static final int indexk6 = 0x00000026;
    /**
     * Lower-case bare-letter names run from indexl = 0 to indexs = 7, and a new run starts at
     * indexv = 0 and ends at indexx = 2. So indexl, indexv and indexQ all equal 0.
     */
    public static final int indexl  = 0x00000000;
    public static final int indexl3 = 0x00000008;
    public static final int indexl5 = 0x00000003;
    public static final int indexl6 = 0x00000027;
    public static final int indexm  = 0x00000001;
    public static final int indexm1 = 0x00000000;
    public static final int indexm3 = 0x00000009;
    public static final int indexm5 = 0x00000004;
    public static final int indexm6 = 0x00000028;
    public static final int indexn  = 0x00000002;
    public static final int indexn1 = 0x00000001;
    public static final int indexn5 = 0x00000005;
    public static final int indexn6 = 0x00000029;
    public static final int indexo  = 0x00000003;
    /**
     * indexo0 = 0 starts the run that reaches indexx0 = 9 and continues into indexy0 = 10 and
     * indexz0 = 11.
     */
    public static final int indexo0 = 0x00000000;
    public static final int indexo1 = 0x00000002;
    public static final int indexo3 = 0x00000000;
    public static final int indexo5 = 0x00000006;
    public static final int indexo6 = 0x0000002a;
    public static final int indexp  = 0x00000004;
    public static final int indexp0 = 0x00000001;
    public static final int indexp3 = 0x00000001;
    public static final int indexp5 = 0x00000007;
    public static final int indexp6 = 0x0000002b;
    public static final int indexq  = 0x00000005;
    public static final int indexq0 = 0x00000002;
    public static final int indexq1 = 0x00000000;
    public static final int indexq3 = 0x00000002;
    public static final int indexq5 = 0x00000008;
    public static final int indexq6 = 0x0000002c;
    public static final int indexr  = 0x00000006;
    public static final int indexr0 = 0x00000003;
    public static final int indexr1 = 0x00000001;
    public static final int indexr3 = 0x00000003;
    public static final int indexr5 = 0x00000009;
    public static final int indexr6 = 0x0000002d;
    public static final int indexs  = 0x00000007;
    public static final int indexs0 = 0x00000004;
    public static final int indexs3 = 0x00000004;
    public static final int indexs4 = 0x00000000;
    public static final int indexs5 = 0x0000000a;
    public static final int indexs6 = 0x0000002e;
    public static final int indext0 = 0x00000005;
    public static final int indext1 = 0x00000000;
    public static final int indext2 = 0x00000000;
    public static final int indext3 = 0x00000005;
    /**
     * indext5 = 0x0c = 12 comes after indexs5 = 10, and indexu5 = 0x0e = 14 comes after it, so 11
     * and 13 hold no lower-case digit-5 name.
     */
    public static final int indext5 = 0x0000000c;
    public static final int indext6 = 0x0000002f;
    public static final int indexu0 = 0x00000006;
    public static final int indexu1 = 0x00000001;
    public static final int indexu2 = 0x00000001;
    public static final int indexu3 = 0x00000006;
    public static final int indexu5 = 0x0000000e;
    public static final int indexu6 = 0x00000030;
    public static final int indexv  = 0x00000000;
    public static final int indexv0 = 0x00000007;
    public static final int indexv1 = 0x00000002;
    public static final int indexv3 = 0x00000007;
    public static final int indexv6 = 0x00000031;
    public static final int indexw  = 0x00000001;
    public static final int indexw0 = 0x00000008;
    public static final int indexw3 = 0x00000008;
    public static final int indexw5 = 0x00000000;
    public static final int indexw6 = 0x00000032;
    public static final int indexx  = 0x00000002;
    public static final int indexx0 = 0x00000009;
    public static final int indexx2 = 0x00000000;
    public static final int indexx3 = 0x00000009;
    public static final int indexx6 = 0x00000033;
    public static final int indexy0 = 0x0000000a;
    public static final int indexy2 = 0x00000001;
    public static final int indexy4 = 0x00000000;
    public static final int indexy5 = 0x00000000;
    public static final int indexy6 = 0x00000034;
    public static final int indexz0 = 0x0000000b;
    public static final int indexz2 = 0x00000002;
    public static final int indexz5 = 0x00000001;
    /**
     * indexz6 = 53 is the last int constant declared. Its chain continues at indexA6 = 54 near the
     * top of the list, not on the next line, because the fields are ordered by name and not by
     * value.
     */
    public static final int indexz6 = 0x00000035;
    /**
     * These array fields are blank finals: each is declared without a value and must be assigned
     * exactly once in the static block below, or javac refuses to compile. final fixes only the
     * reference. The elements stay writable, and every reader shares the same array object, so a
     * write through any reference is seen by all readers.
     */
    public static final int[] attributeIdsPrimary;
    public static final int[] attributeIdsTheme;
    public static final int[] attributeIdsLayout;
    /**
     * A zero-length array, not null. Reading length gives 0 and a for-each loop over it runs no
     * iterations. Indexing it with any value, even 0, throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] emptyAttributeIds;
    public static final int[] attributeIdsCompact;
    public static final int[] attributeIdsPair;
    public static final int[] attributeIdsSwitch;
    public static final int[] attributeIdsBorder;
    public static final int[] attributeIdsSize;
    public static final int[] attributeIdsPadding;
    public static final int[] attributeIdsText;
    public static final int[] attributeIdsT;
    public static final int[] attributeIdsU;
    public static final int[] attributeIdsY;
    public static final int[] attributeIdsZ;
    public static final int[] attributeIdsFrame;
    public static final int[] attributeIdsExtended;
    public static final int[] attributeIdsFull;
    public static final int[] attributeIdsMargin;
    public static final int[] attributeIdsIcon;
    public static final int[] attributeIdsColor;
    public static final int[] attributeIdsDivider;
    public static final int[] attributeIdsShadow;
    public static final int[] attributeIdsL0;
    public static final int[] attributeIdsM0;
    public static final int[] attributeIdsN0;
    public static final int[] attributeIdsD1;
    public static final int[] attributeIdsL1;
    public static final int[] attributeIdsP1;
    public static final int[] attributeIdsS1;
    public static final int[] attributeIdsW1;
    public static final int[] attributeIdsX1;
    public static final int[] attributeIdsY1;
    public static final int[] attributeIdsZ1;
    public static final int[] attributeIdsA1;
    public static final int[] attributeIdsB1;
    public static final int[] attributeIdsC1;
    public static final int[] attributeIdsD1Alt;
    public static final int[] attributeIdsE1;
    public static final int[] attributeIdsF1;
    public static final int[] attributeIdsG1;
    public static final int[] attributeIdsH1;
    public static final int[] attributeIdsI1;
    public static final int[] attributeIdsJ1;
    public static final int[] attributeIdsP1Alt;
    public static final int[] attributeIdsS1Alt;
    public static final int[] attributeIdsT1;
    public static final int[] attributeIdsV1;
    public static final int[] attributeIdsY1Alt;
    public static final int[] attributeIdsZ1Alt;
    public static final int[] attributeIdsA2;
    public static final int[] attributeIdsE2;
    public static final int[] attributeIdsF2;
    public static final int[] attributeIdsG2;
    public static final int[] attributeIdsH2;
    public static final int[] attributeIdsI2;
    public static final int[] attributeIdsJ2;
    public static final int[] attributeIdsK2;
    public static final int[] attributeIdsL2;
    public static final int[] attributeIdsM2;
    public static final int[] attributeIdsN2;
    public static final int[] attributeIdsO2;
    public static final int[] attributeIdsP2;
    public static final int[] attributeIdsQ2;
    public static final int[] attributeIdsR2;
    public static final int[] attributeIdsS2;
    public static final int[] attributeIdsV2;
    public static final int[] attributeIdsW2;
    public static final int[] attributeIdsB2;
    public static final int[] attributeIdsC2;
    public static final int[] attributeIdsGravity;
    public static final int[] attributeIdsA3;
    public static final int[] attributeIdsE3;
    public static final int[] attributeIdsN3;
    public static final int[] attributeIdsY3;
    public static final int[] attributeIdsZ3;
    public static final int[] attributeIdsD3;
    public static final int[] attributeIdsE3Alt;
    public static final int[] attributeIdsH3;
    public static final int[] attributeIdsK3;
    public static final int[] attributeIdsO3;
    public static final int[] attributeIdsS3;
    public static final int[] attributeIdsT3;
    public static final int[] attributeIdsZ3Alt;
    public static final int[] attributeIdsA4;
    public static final int[] attributeIdsB4;
    public static final int[] attributeIdsC4;
    public static final int[] attributeIdsD4;
    public static final int[] attributeIdsE4;
    public static final int[] attributeIdsF4;
    public static final int[] attributeIdsG4;
    public static final int[] attributeIdsH4;
    public static final int[] attributeIdsI4;
    public static final int[] attributeIdsJ4;
    public static final int[] attributeIdsK4;
    public static final int[] attributeIdsL4;
    public static final int[] attributeIdsM4;
    public static final int[] attributeIdsN4;
    public static final int[] attributeIdsO4;
    public static final int[] attributeIdsP4;
    public static final int[] attributeIdsQ4;
    public static final int[] attributeIdsR4;
    public static final int[] attributeIdsT4;
    public static final int[] attributeIdsU4;
    public static final int[] attributeIdsV4;
    public static final int[] attributeIdsW4;
    public static final int[] attributeIdsX4;
    public static final int[] attributeIdsZ4;
    public static final int[] attributeIdsA4Alt;
    public static final int[] attributeIdsL4Alt;
    public static final int[] attributeIdsM4Alt;
    public static final int[] attributeIdsN4Alt;
    public static final int[] attributeIdsO4Alt;
    public static final int[] attributeIdsX4Alt;
    public static final int[] attributeIdsY4;
    public static final int[] attributeIdsZ4Alt;
    public static final int[] attributeIdsA5;
    public static final int[] attributeIdsB5;
    public static final int[] attributeIdsC5;
    public static final int[] attributeIdsD5;
    public static final int[] attributeIdsF5;
    public static final int[] attributeIdsG5;
    public static final int[] attributeIdsH5;
    public static final int[] attributeIdsV5;
    public static final int[] attributeIdsX5;
    public static final int[] attributeIdsL6;
    public static final int[] attributeIdsP6;
    public static final int[] attributeIdsQ6;
    public static final int[] attributeIdsR6;
    public static final int[] attributeIdsS6;
    public static final int[] attributeIdsT6;
    public static final int[] attributeIdsU6;
    public static final int[] attributeIdsV6;
    public static final int[] attributeIdsW6;
    public static final int[] attributeIdsX6;
    static {
        // The static block runs once, when the class is first initialized. One trigger is the
        // first read of an array field; reading an int constant is not one. Assignment order
        // inside the block does not matter, because no array refers to another.
        // attributeIdsPrimary has 29 entries, so valid indices are 0 to 28, and all of its values
        // lie in the band starting 2130968.
        attributeIdsPrimary = new int[]{2130968647, 2130968654, 2130968655, 2130968855, 2130968856, 2130968857,
                2130968858, 2130968859, 2130968860, 2130968898, 2130968923, 2130968924, 2130968957, 2130969068,
                2130969075, 2130969081, 2130969082, 2130969086, 2130969106, 2130969129, 2130969252, 2130969355,
                2130969408, 2130969427, 2130969428, 2130969541, 2130969545, 2130969678, 2130969691};
        // A single entry, 16842931. The same number is also the first element of attributeIdsF1,
        // attributeIdsR2 and attributeIdsL4, but each of those arrays is a separate object, so
        // changing one never changes the others.
        attributeIdsTheme = new int[]{16842931};
        // A single entry, 16843071. The same value also appears in attributeIdsM0, attributeIdsA1,
        // attributeIdsB1, attributeIdsD1Alt, attributeIdsX5 and attributeIdsQ6.
        attributeIdsLayout = new int[]{16843071};
        // The block creates this zero-length array exactly once, so every reader of
        // emptyAttributeIds gets the same instance, and comparing two reads with == yields true.
        emptyAttributeIds = new int[0];
        // Six entries. Five of them, 2130968647, 2130968654, 2130969068, 2130969545 and
        // 2130969691, also occur in attributeIdsPrimary. 2130968792 does not occur there. Because
        // the positions differ, index 2 here holds 2130968792, while index 2 in
        // attributeIdsPrimary holds 2130968655.
        attributeIdsCompact = new int[]{2130968647, 2130968654, 2130968792, 2130969068, 2130969545, 2130969691};
        attributeIdsPair = new int[]{2130968983, 2130969112};
        // The ascending order puts the one value below 2130968000 first: 16842994 sits at index 0,
        // ahead of seven larger values. 16842994 also appears in attributeIdsF5 and
        // attributeIdsX6.
        attributeIdsSwitch = new int[]{16842994, 2130968708, 2130968709, 2130969241, 2130969242, 2130969351,
                2130969489, 2130969493};
        // The contents are identical to attributeIdsZ4Alt: the same six values in the same order.
        // They are still two array objects created by two separate new expressions, so == between
        // them is false while java.util.Arrays.equals returns true. Editing one leaves the other
        // as it was.
        attributeIdsBorder = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        // Two entries. The second, 16843161, also forms the whole of attributeIdsA5 and is the
        // first element of attributeIdsPadding, so it sits at index 1 here but at index 0 in both
        // of those.
        attributeIdsSize = new int[]{16842960, 16843161};
        // Four entries. After 16843161, the values 16843849, 16843850 and 16843851 follow as three
        // consecutive integers.
        attributeIdsPadding = new int[]{16843161, 16843849, 16843850, 16843851};
        // Eight entries. Sorting places the three values from the 1684 band (indices 0 to 2)
        // before the five from the 21309 band (indices 3 to 7). That split holds in every array
        // here that mixes the bands, because the smallest upper-band value is far above the
        // largest lower-band value.
        attributeIdsText = new int[]{16842964, 16843919, 16844096, 2130968957, 2130968984, 2130969231, 2130969232,
                2130969531};
        // Four entries, 2130969525, 2130969526, 2130969528 and 2130969529. The gap at 2130969527
        // is not an error in ordering; that value appears instead in attributeIdsY3.
        attributeIdsT = new int[]{2130969525, 2130969526, 2130969528, 2130969529};
        attributeIdsU = new int[]{2130969227, 2130969228, 2130969229};
        // The values 2130969661 through 2130969677 are split among attributeIdsM4Alt,
        // attributeIdsC5, attributeIdsZ and this array, with no value in two of them. This array
        // takes the last two, 2130969676 and 2130969677.
        attributeIdsY = new int[]{16843033, 2130969516, 2130969676, 2130969677};
        attributeIdsZ = new int[]{16843074, 2130969672, 2130969673, 2130969674};
        // Seven entries, all in the lower band below 16844000, so none of its indices reach a
        // value of the 21309 form.
        attributeIdsFrame = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        // Twenty-two entries. The last four values, 2130969046, 2130969055, 2130969593 and
        // 2130969648, are the same four that close attributeIdsH5. In this array, though,
        // 2130969156 and 2130969234 sit between them.
        attributeIdsExtended = new int[]{16842804, 2130968641, 2130968642, 2130968643, 2130968644, 2130968645,
                2130968936, 2130968937, 2130968938, 2130968939, 2130968941, 2130968942, 2130968943, 2130968944,
                2130968961, 2130969015, 2130969046, 2130969055, 2130969156, 2130969234, 2130969593, 2130969648};
        // With 127 entries this is the longest array in the class, so its valid indices are 0 to
        // 126. Long runs of consecutive values are broken in places: 2130968591 is skipped between
        // 2130968590 and 2130968592, and that value appears in attributeIdsA4.
        attributeIdsFull = new int[]{16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582,
                2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590,
                2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599,
                2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607,
                2130968608, 2130968609, 2130968610, 2130968615, 2130968618, 2130968619, 2130968620, 2130968621,
                2130968640, 2130968683, 2130968701, 2130968702, 2130968703, 2130968704, 2130968705, 2130968711,
                2130968712, 2130968739, 2130968749, 2130968805, 2130968806, 2130968807, 2130968809, 2130968810,
                2130968811, 2130968812, 2130968829, 2130968831, 2130968842, 2130968870, 2130968914, 2130968919,
                2130968920, 2130968926, 2130968931, 2130968948, 2130968949, 2130968953, 2130968954, 2130968956,
                2130969081, 2130969100, 2130969237, 2130969238, 2130969239, 2130969240, 2130969243, 2130969244,
                2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969383,
                2130969384, 2130969385, 2130969407, 2130969409, 2130969435, 2130969437, 2130969438, 2130969439,
                2130969462, 2130969467, 2130969469, 2130969470, 2130969504, 2130969505, 2130969557, 2130969616,
                2130969618, 2130969619, 2130969620, 2130969622, 2130969623, 2130969624, 2130969625, 2130969636,
                2130969637, 2130969693, 2130969694, 2130969696, 2130969697, 2130969731, 2130969746, 2130969747,
                2130969748, 2130969749, 2130969750, 2130969751, 2130969752, 2130969753, 2130969754, 2130969755};
        // Twelve entries, all from the upper band, running from 2130968648 to 2130969730.
        attributeIdsMargin = new int[]{2130968648, 2130968658, 2130968659, 2130968661, 2130968662, 2130968663,
                2130969083, 2130969084, 2130969300, 2130969362, 2130969729, 2130969730};
        attributeIdsIcon = new int[]{16843065, 2130969073, 2130969107, 2130969312, 2130969481, 2130969483,
                2130969705, 2130969708, 2130969710};
        // Twelve entries. The last three, 2130969376, 2130969378 and 2130969379, also occur in
        // attributeIdsShadow and attributeIdsJ2, in the same relative order.
        attributeIdsColor = new int[]{2130968656, 2130968957, 2130969001, 2130969002, 2130969003, 2130969004,
                2130969005, 2130969076, 2130969354, 2130969376, 2130969378, 2130969379};
        attributeIdsDivider = new int[]{16843072, 2130969123};
        // Twenty-two entries. All seven values of attributeIdsJ2 (2130969257 to 2130969259 and
        // 2130969376, 2130969378, 2130969379, 2130969382) appear here too. Their positions differ,
        // so index 0 of attributeIdsJ2 matches index 13 here.
        attributeIdsShadow = new int[]{16843039, 16843040, 16843840, 2130968656, 2130968670, 2130968671, 2130968672,
                2130968673, 2130968674, 2130968676, 2130968677, 2130968678, 2130969062, 2130969257, 2130969258,
                2130969259, 2130969376, 2130969378, 2130969379, 2130969382, 2130969474, 2130969477};
        attributeIdsL0 = new int[]{2130968625};
        // Thirteen entries. The run from 2130968861 to 2130968867 omits 2130968863 and 2130968866,
        // while attributeIdsL4Alt holds the full run of seven. An index into one therefore does
        // not carry over to the other.
        attributeIdsM0 = new int[]{16843071, 16843072, 2130968715, 2130968716, 2130968717, 2130968719, 2130968720,
                2130968721, 2130968861, 2130968862, 2130968864, 2130968865, 2130968867};
        // Forty-two entries: seven from the lower band at indices 0 to 6, then thirty-five from
        // the upper band. Its last values include the pair 2130969474 and 2130969477, which also
        // forms the whole of attributeIdsH3.
        attributeIdsN0 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968742,
                2130968743, 2130968747, 2130968748, 2130968750, 2130968751, 2130968752, 2130968754, 2130968755,
                2130968756, 2130968757, 2130968758, 2130968759, 2130968760, 2130968765, 2130968766, 2130968767,
                2130968769, 2130968785, 2130968786, 2130968787, 2130968788, 2130968789, 2130968790, 2130968791,
                2130968973, 2130969074, 2130969087, 2130969092, 2130969450, 2130969474, 2130969477, 2130969485,
                2130969638, 2130969653};
        // Seven entries. Two of them, 2130969471 and 2130969496, are shared with attributeIdsA3,
        // which adds 2130968740 in front and so shifts them to indices 1 and 2.
        attributeIdsD1 = new int[]{2130968741, 2130968761, 2130968762, 2130968763, 2130969471, 2130969494,
                2130969496};
        attributeIdsL1 = new int[]{2130969108, 2130969110, 2130969111};
        attributeIdsP1 = new int[]{2130968781, 2130968784};
        attributeIdsS1 = new int[]{2130968782, 2130969288, 2130969472};
        attributeIdsW1 = new int[]{2130968796, 2130968797, 2130968798, 2130968868, 2130968986, 2130968987,
                2130968988, 2130968989, 2130968990, 2130968991, 2130968992, 2130968993, 2130969000, 2130969057,
                2130969303, 2130969457, 2130969459, 2130969532, 2130969678, 2130969680, 2130969681, 2130969688,
                2130969692};
        attributeIdsX1 = new int[]{2130969165, 2130969166};
        attributeIdsY1 = new int[]{16843173, 16843551, 16844359, 2130968626, 2130969152};
        attributeIdsZ1 = new int[]{16843015, 2130968706, 2130968713, 2130968714};
        // About 124 entries, the lower-band ones first. It is very close to attributeIdsD1Alt.
        // That array lacks 2130969185 and 2130969208, which appear here, and adds 16843189,
        // 16843190, 2130968846 and 2130968913. So from the first difference onward, the same index
        // points at different values in the two arrays.
        attributeIdsA1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
                16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555,
                16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968630,
                2130968631, 2130968665, 2130968666, 2130968667, 2130968734, 2130968850, 2130968851, 2130968935,
                2130969026, 2130969027, 2130969028, 2130969029, 2130969030, 2130969031, 2130969032, 2130969033,
                2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969040, 2130969041, 2130969042,
                2130969043, 2130969044, 2130969064, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171,
                2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179,
                2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187,
                2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969194, 2130969195,
                2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969202, 2130969203,
                2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211,
                2130969212, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220,
                2130969221, 2130969222, 2130969225, 2130969230, 2130969345, 2130969346, 2130969391, 2130969399,
                2130969405, 2130969429, 2130969430, 2130969431, 2130969713, 2130969715, 2130969717, 2130969736};
        // Also starts with 16842948. It shares the long 2130969167 to 2130969230 stretch with
        // attributeIdsA1 and attributeIdsP2, but it adds lower-band values such as 16842965 to
        // 16842969, so its upper-band entries start at a later index than in either of those.
        attributeIdsB1 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996,
                16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072,
                16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968665, 2130968666,
                2130968667, 2130968734, 2130968773, 2130968774, 2130968775, 2130968776, 2130968777, 2130968847,
                2130968850, 2130968851, 2130969026, 2130969027, 2130969028, 2130969029, 2130969030, 2130969031,
                2130969032, 2130969033, 2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969040,
                2130969041, 2130969042, 2130969043, 2130969044, 2130969064, 2130969159, 2130969167, 2130969168,
                2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176,
                2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184,
                2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192,
                2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200,
                2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208,
                2130969209, 2130969210, 2130969211, 2130969212, 2130969214, 2130969215, 2130969216, 2130969217,
                2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969225, 2130969226, 2130969230};
        attributeIdsC1 = new int[]{2130968853, 2130969404};
        // The differences from attributeIdsA1 continue at the tail: this array ends with
        // 2130969405, 2130969431, 2130969715 and 2130969717. It has no 2130969429, 2130969430,
        // 2130969713 or 2130969736.
        attributeIdsD1Alt = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000,
                16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552,
                16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702,
                16843770, 16843840, 2130968630, 2130968631, 2130968665, 2130968666, 2130968667, 2130968734,
                2130968846, 2130968850, 2130968851, 2130968913, 2130968935, 2130969026, 2130969027, 2130969028,
                2130969029, 2130969030, 2130969031, 2130969032, 2130969033, 2130969034, 2130969035, 2130969036,
                2130969037, 2130969038, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969064,
                2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174,
                2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182,
                2130969183, 2130969184, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191,
                2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199,
                2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207,
                2130969209, 2130969210, 2130969211, 2130969212, 2130969214, 2130969215, 2130969216, 2130969217,
                2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969225, 2130969230, 2130969345,
                2130969346, 2130969391, 2130969399, 2130969405, 2130969431, 2130969715, 2130969717};
        attributeIdsE1 = new int[]{2130969151, 2130969530};
        attributeIdsF1 = new int[]{16842931, 2130969162, 2130969163, 2130969164, 2130969213, 2130969223,
                2130969224};
        attributeIdsG1 = new int[]{2130968638, 2130968892, 2130968893, 2130968894, 2130968895, 2130968896,
                2130968897, 2130968899, 2130968900, 2130968901, 2130969309};
        attributeIdsH1 = new int[]{2130968636, 2130968637, 2130968664, 2130968804, 2130968940, 2130969061,
                2130969503, 2130969660};
        // A single entry, 2130968957. That value also appears inside attributeIdsPrimary,
        // attributeIdsText, attributeIdsColor, attributeIdsJ1, attributeIdsGravity and several
        // others, at a different index in each.
        attributeIdsI1 = new int[]{2130968957};
        attributeIdsJ1 = new int[]{2130968795, 2130968957, 2130968994, 2130969074, 2130969485, 2130969490};
        attributeIdsP1Alt = new int[]{2130968668, 2130968669};
        attributeIdsS1Alt = new int[]{16842766, 2130968656, 2130968657, 2130968682, 2130968957, 2130968973,
                2130969006, 2130969007, 2130969074, 2130969085, 2130969302, 2130969425, 2130969450, 2130969474,
                2130969477, 2130969485, 2130969725};
        // A single entry, equal to the first element of attributeIdsP1Alt, which adds 2130968669
        // after it.
        attributeIdsT1 = new int[]{2130968668};
        attributeIdsV1 = new int[]{2130969140, 2130969235};
        attributeIdsY1Alt = new int[]{2130969047, 2130969048, 2130969049, 2130969050, 2130969051, 2130969052,
                2130969053};
        attributeIdsZ1Alt = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969045, 2130969054,
                2130969055, 2130969056, 2130969722};
        attributeIdsA2 = new int[]{16843017, 16843264, 2130969058};
        attributeIdsE2 = new int[]{16842755, 16842960, 16842961};
        // Equal to attributeIdsE2 with its middle value 16842960 removed. So 16842961 sits at
        // index 1 here but at index 2 there.
        attributeIdsF2 = new int[]{16842755, 16842961};
        attributeIdsG2 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
                16844048, 16844049, 16844050, 16844051};
        attributeIdsH2 = new int[]{16843173, 16844052};
        attributeIdsI2 = new int[]{2130968628, 2130968679, 2130968700, 2130968869, 2130968889, 2130969101,
                2130969102, 2130969103, 2130969104, 2130969374, 2130969452, 2130969453, 2130969454, 2130969738};
        attributeIdsJ2 = new int[]{2130969257, 2130969258, 2130969259, 2130969376, 2130969378, 2130969379,
                2130969382};
        attributeIdsK2 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558,
                16843559, 16843560, 16843770, 16843840, 2130968891, 2130969060, 2130969345, 2130969347, 2130969713,
                2130969715, 2130969717};
        // attributeIdsL2 and attributeIdsN2 have 21 entries each and the same first 16. After that
        // they differ by one step: this array ends with 2130969740 to 2130969744, and
        // attributeIdsN2 ends with 2130969739 to 2130969743.
        attributeIdsL2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
                16843770, 16843840, 2130968891, 2130969060, 2130969345, 2130969347, 2130969715, 2130969717,
                2130969740, 2130969741, 2130969742, 2130969743, 2130969744};
        attributeIdsM2 = new int[]{2130968891, 2130968935, 2130969060, 2130969149, 2130969347, 2130969391,
                2130969393, 2130969394, 2130969395, 2130969396, 2130969497, 2130969715};
        attributeIdsN2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
                16843770, 16843840, 2130968891, 2130969060, 2130969345, 2130969347, 2130969715, 2130969717,
                2130969739, 2130969740, 2130969741, 2130969742, 2130969743};
        attributeIdsO2 = new int[]{2130969060, 2130969347, 2130969348, 2130969349, 2130969364, 2130969366,
                2130969367, 2130969719, 2130969720, 2130969721, 2130969733, 2130969734, 2130969735};
        // Begins with nine lower-band values and then repeats much of the 2130969167 to 2130969230
        // stretch found in attributeIdsA1. It skips 2130969201 and ends with four values,
        // 2130969301 to 2130969315, that attributeIdsA1 does not hold.
        attributeIdsP2 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701,
                16843702, 2130968665, 2130968666, 2130968667, 2130968734, 2130968850, 2130968851, 2130969064,
                2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174,
                2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182,
                2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190,
                2130969191, 2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198,
                2130969199, 2130969200, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207,
                2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969214, 2130969215, 2130969216,
                2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969225, 2130969230,
                2130969301, 2130969305, 2130969311, 2130969315};
        attributeIdsQ2 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968924, 2130968929,
                2130969306, 2130969484};
        attributeIdsR2 = new int[]{16842931, 16842996, 16842997, 16843137};
        attributeIdsS2 = new int[]{2130969105, 2130969109};
        attributeIdsV2 = new int[]{16843436, 16843437};
        attributeIdsW2 = new int[]{2130968649, 2130968650, 2130968651, 2130968652};
        attributeIdsB2 = new int[]{2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265};
        attributeIdsC2 = new int[]{16843296, 2130969491, 2130969492};
        // Twenty-one entries. It ends with the same 2130969450, 2130969474, 2130969477,
        // 2130969533, 2130969534 sequence that closes attributeIdsY3. The pair 2130969533 and
        // 2130969534 also closes attributeIdsL4Alt.
        attributeIdsGravity = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968656,
                2130968657, 2130968877, 2130968957, 2130969086, 2130969088, 2130969089, 2130969090, 2130969093,
                2130969094, 2130969450, 2130969474, 2130969477, 2130969533, 2130969534};
        attributeIdsA3 = new int[]{2130968740, 2130969471, 2130969496};
        attributeIdsE3 = new int[]{16843277, 2130968902, 2130968903, 2130968904, 2130968905, 2130969361,
                2130969436, 2130969756, 2130969757, 2130969758};
        attributeIdsN3 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969121, 2130969133, 2130969134,
                2130969141, 2130969142, 2130969146};
        attributeIdsY3 = new int[]{16843237, 2130968718, 2130968742, 2130968744, 2130968745, 2130968746,
                2130968747, 2130969450, 2130969474, 2130969477, 2130969527, 2130969533, 2130969534};
        // Three entries. attributeIdsE3Alt is this array without its middle value 2130968733, and
        // attributeIdsD5 holds only the last value, 2130969726.
        attributeIdsZ3 = new int[]{2130968713, 2130968733, 2130969726};
        attributeIdsD3 = new int[]{2130968925, 2130968927, 2130968928, 2130968930, 2130969157};
        attributeIdsE3Alt = new int[]{2130968713, 2130969726};
        // This two-value pair, 2130969474 followed by 2130969477, recurs inside many larger
        // arrays, among them attributeIdsShadow, attributeIdsN0, attributeIdsS1Alt,
        // attributeIdsGravity, attributeIdsY3, attributeIdsL4, attributeIdsL4Alt and
        // attributeIdsX5.
        attributeIdsH3 = new int[]{2130969474, 2130969477};
        attributeIdsK3 = new int[]{16843958, 16844159, 2130969234};
        attributeIdsO3 = new int[]{16842804, 16844159, 2130969234};
        attributeIdsS3 = new int[]{2130968783, 2130969150};
        attributeIdsT3 = new int[]{2130969253, 2130969255, 2130969354, 2130969542, 2130969679};
        // Six lower-band entries. attributeIdsA4 contains its first five values but has no
        // 16843232. A4 moves straight from 16843231 to 16843233, so the two arrays are not one the
        // prefix of the other.
        attributeIdsZ3Alt = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        attributeIdsA4 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233,
                16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968627,
                2130968854, 2130969093, 2130969094, 2130969363, 2130969482, 2130969699};
        attributeIdsB4 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057,
                2130969424, 2130969535};
        // Six consecutive values, 2130969316 to 2130969321, so index i holds 2130969316 + i.
        // attributeIdsB2 follows the same pattern from 2130969260, and attributeIdsW2 does the
        // same with four values from 2130968649.
        attributeIdsC4 = new int[]{2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321};
        attributeIdsD4 = new int[]{2130968630, 2130968631, 2130968935, 2130969344, 2130969346, 2130969391,
                2130969429, 2130969430, 2130969431, 2130969715};
        attributeIdsE4 = new int[]{2130969365, 2130969368};
        attributeIdsF4 = new int[]{2130968634, 2130968890, 2130969159, 2130969322, 2130969345, 2130969486};
        attributeIdsG4 = new int[]{2130968906, 2130969160};
        attributeIdsH4 = new int[]{2130969590, 2130969591, 2130969592};
        attributeIdsI4 = new int[]{16843093, 16843097, 16843173, 2130969256, 2130969474};
        attributeIdsJ4 = new int[]{2130968656, 2130968957, 2130969119, 2130969120, 2130969125, 2130969126,
                2130969130, 2130969131, 2130969132, 2130969144, 2130969145, 2130969146, 2130969155, 2130969307};
        attributeIdsK4 = new int[]{2130969067, 2130969128, 2130969308, 2130969376, 2130969382};
        attributeIdsL4 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968685, 2130968927, 2130968928,
                2130968946, 2130968957, 2130969067, 2130969120, 2130969122, 2130969124, 2130969125, 2130969126,
                2130969127, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138,
                2130969139, 2130969143, 2130969146, 2130969147, 2130969307, 2130969474, 2130969477, 2130969536,
                2130969537, 2130969538, 2130969539, 2130969700};
        attributeIdsM4 = new int[]{2130968780, 2130969589};
        attributeIdsN4 = new int[]{2130968639, 2130968932, 2130968933, 2130968934, 2130969233, 2130969297,
                2130969304, 2130969350, 2130969359, 2130969370, 2130969451, 2130969511, 2130969512, 2130969513,
                2130969514, 2130969515, 2130969701, 2130969702, 2130969703};
        attributeIdsO4 = new int[]{16843126, 16843465, 2130969373};
        attributeIdsP4 = new int[]{2130969524};
        attributeIdsQ4 = new int[]{16842972, 16843551, 2130969201, 2130969345, 2130969736};
        attributeIdsR4 = new int[]{2130969288};
        attributeIdsT4 = new int[]{2130969313, 2130969728};
        attributeIdsU4 = new int[]{2130969375, 2130969381};
        attributeIdsV4 = new int[]{16842948, 16842987, 16842993, 2130969008, 2130969009, 2130969010, 2130969011,
                2130969012, 2130969161, 2130969449, 2130969502, 2130969517};
        attributeIdsW4 = new int[]{2130969114};
        attributeIdsX4 = new int[]{2130968675};
        attributeIdsZ4 = new int[]{16842970, 16843039, 16843296, 16843364, 2130968785, 2130968845, 2130968907,
                2130969063, 2130969095, 2130969158, 2130969432, 2130969433, 2130969460, 2130969461, 2130969540,
                2130969549, 2130969737};
        // Ten entries running from 2130968872 to 2130968882, skipping only 2130968877. That value
        // appears in attributeIdsGravity. From index 5 on, index i here holds 2130968873 + i
        // instead of 2130968872 + i.
        attributeIdsA4Alt = new int[]{2130968872, 2130968873, 2130968874, 2130968875, 2130968876, 2130968878,
                2130968879, 2130968880, 2130968881, 2130968882};
        attributeIdsL4Alt = new int[]{2130968861, 2130968862, 2130968863, 2130968864, 2130968865, 2130968866,
                2130968867, 2130969474, 2130969477, 2130969533, 2130969534};
        attributeIdsM4Alt = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969065, 2130969066,
                2130969153, 2130969154, 2130969661, 2130969662, 2130969663, 2130969664, 2130969665, 2130969669,
                2130969670, 2130969671, 2130969675, 2130969705, 2130969706, 2130969707, 2130969709};
        attributeIdsN4Alt = new int[]{2130969499, 2130969500, 2130969501};
        attributeIdsO4Alt = new int[]{16843039, 2130968612, 2130968632, 2130968653, 2130968656, 2130968657,
                2130968957, 2130969298};
        attributeIdsX4Alt = new int[]{16842930, 16843126, 16843131, 16843362, 2130969408};
        attributeIdsY4 = new int[]{16842960, 2130968852};
        // Holds the same six values as attributeIdsBorder. It is a separate object, and nothing
        // links the two arrays' contents after the block runs.
        attributeIdsZ4Alt = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        attributeIdsA5 = new int[]{16843161};
        attributeIdsB5 = new int[]{2130968908};
        attributeIdsC5 = new int[]{16843044, 16843045, 16843074, 2130969488, 2130969510, 2130969553, 2130969554,
                2130969558, 2130969666, 2130969667, 2130969668, 2130969704, 2130969711, 2130969712};
        attributeIdsD5 = new int[]{2130969726};
        attributeIdsF5 = new int[]{16842754, 16842994, 16843087};
        // Twenty-six entries running from 2130969561 to 2130969588. The gaps at 2130969583 and
        // 2130969585 mean index 22 holds 2130969584, not the 2130969583 that a steady step of one
        // would give.
        attributeIdsG5 = new int[]{2130969561, 2130969562, 2130969563, 2130969564, 2130969565, 2130969566,
                2130969567, 2130969568, 2130969569, 2130969570, 2130969571, 2130969572, 2130969573, 2130969574,
                2130969575, 2130969576, 2130969577, 2130969578, 2130969579, 2130969580, 2130969581, 2130969582,
                2130969584, 2130969586, 2130969587, 2130969588};
        attributeIdsH5 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106,
                16843107, 16843108, 16843692, 16844165, 2130969046, 2130969055, 2130969593, 2130969648};
        attributeIdsV5 = new int[]{2130969643};
        // One of the longer arrays. Its seven lower-band values come first, at indices 0 to 6, and
        // the upper-band values follow in several consecutive blocks, such as 2130968689 to
        // 2130968699.
        attributeIdsX5 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968689,
                2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968696, 2130968697,
                2130968698, 2130968699, 2130968883, 2130968884, 2130968885, 2130968886, 2130968887, 2130968888,
                2130968965, 2130968966, 2130968967, 2130968968, 2130968969, 2130968970, 2130968976, 2130968977,
                2130968978, 2130968979, 2130968980, 2130968981, 2130968982, 2130968985, 2130969069, 2130969070,
                2130969071, 2130969072, 2130969077, 2130969078, 2130969079, 2130969080, 2130969386, 2130969387,
                2130969388, 2130969389, 2130969390, 2130969401, 2130969402, 2130969403, 2130969421, 2130969422,
                2130969423, 2130969474, 2130969477, 2130969519, 2130969520, 2130969521, 2130969522, 2130969523,
                2130969546, 2130969547, 2130969548};
        attributeIdsL6 = new int[]{16842804, 2130968971, 2130968972};
        // Thirty entries. The six consecutive values 2130968855 to 2130968860 also occur in
        // attributeIdsPrimary, at indices 5 to 10 here and 3 to 8 there.
        attributeIdsP6 = new int[]{16842927, 16843072, 2130968707, 2130968793, 2130968794, 2130968855, 2130968856,
                2130968857, 2130968858, 2130968859, 2130968860, 2130969252, 2130969254, 2130969299, 2130969307,
                2130969352, 2130969353, 2130969408, 2130969541, 2130969543, 2130969544, 2130969678, 2130969682,
                2130969683, 2130969684, 2130969685, 2130969686, 2130969687, 2130969689, 2130969690};
        attributeIdsQ6 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087,
                2130968656};
        attributeIdsR6 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
                16843560, 16843770, 16843840, 2130969713};
        attributeIdsS6 = new int[]{16842960, 2130968646, 2130968848, 2130968849, 2130968951, 2130969160,
                2130969342, 2130969391, 2130969518, 2130969714, 2130969716};
        attributeIdsT6 = new int[]{2130968852, 2130969445, 2130969446, 2130969447, 2130969448};
        attributeIdsU6 = new int[]{16842752, 16842970, 2130969377, 2130969380, 2130969658};
        attributeIdsV6 = new int[]{16842964, 2130968656, 2130968657};
        // A single entry, 16842948. That value is the first element of attributeIdsA1,
        // attributeIdsB1, attributeIdsD1Alt, attributeIdsP2 and attributeIdsV4, and the second
        // element of attributeIdsQ2.
        attributeIdsW6 = new int[]{16842948};
        // The last assignment in the block. Once it runs, every blank-final array field holds
        // exactly one array, which javac checks at compile time, and class initialization is
        // complete.
        attributeIdsX6 = new int[]{16842960, 16842994, 16842995};
    }
}
