/*
 * Holds shared composable lambda instances, one per field, each built once by
 * composableLambdaInstance from an integer key, a tracked flag of false and a block object, then
 * cast to the function type its caller needs. Callers can pass these fields wherever a fixed
 * composable slot is expected, so the same instance is reused on every composition rather than a
 * new lambda being allocated each time. Function3 fields with a RowScope or ColumnScope first
 * parameter run as row or column content. Function2 fields take only the Composer and an Int of
 * change flags.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Because this is a Kotlin object, all of its fields are created together, in declaration order,
 * the first time any member is touched; every later read returns those same instances. The
 * backticks keep the dollar sign as part of the name, and internal limits use to this module.
 */
internal object `ComposableSingletons$CustomerServicesScreensKt` {

    /**
     * With a RowScope receiver, the wrapped block can call row-only modifiers such as weight. The
     * cast only changes the static type, so the block passed as the third argument must itself
     * accept a RowScope, a Composer and an Int.
     */
    internal val lambda_1: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-216520929, false, ComposableSingletonsCustomerServicesScreens1) as Function3<RowScope, Composer, Int, Unit>

    /**
     * The key identifies the group that the lambda opens in the composition, so it must stay
     * stable. If it is edited, Compose sees a different group at that spot and rebuilds the
     * content inside it, dropping its remembered state.
     */
    internal val lambda_2: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(759008520, false, ComposableSingletonsCustomerServicesScreens12) as Function3<RowScope, Composer, Int, Unit>

    /**
     * This is the first lambda with no receiver. It is called with only the current Composer and
     * the caller's change flags, which suits slots typed as a plain composable function, such as a
     * label or icon parameter.
     */
    internal val lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(367161204, false, ComposableSingletonsCustomerServicesScreens23) as Function2<Composer, Int, Unit>

    internal val lambda_4: Function2<Composer, Int, Unit> = composableLambdaInstance(-1332970575, false, ComposableSingletonsCustomerServicesScreens34) as Function2<Composer, Int, Unit>

    internal val lambda_5: Function2<Composer, Int, Unit> = composableLambdaInstance(-1178960664, false, ComposableSingletonsCustomerServicesScreens45) as Function2<Composer, Int, Unit>

    internal val lambda_6: Function2<Composer, Int, Unit> = composableLambdaInstance(742585003, false, ComposableSingletonsCustomerServicesScreens56) as Function2<Composer, Int, Unit>

    /**
     * Passing false as the second argument means the instance does not track later replacement of
     * its block. Nothing in this object replaces a block after initialization.
     */
    internal val lambda_7: Function2<Composer, Int, Unit> = composableLambdaInstance(-171566302, false, ComposableSingletonsCustomerServicesScreens61) as Function2<Composer, Int, Unit>

    internal val lambda_8: Function2<Composer, Int, Unit> = composableLambdaInstance(1706039434, false, ComposableSingletonsCustomerServicesScreens62) as Function2<Composer, Int, Unit>

    internal val lambda_9: Function2<Composer, Int, Unit> = composableLambdaInstance(-1472394702, false, ComposableSingletonsCustomerServicesScreens63) as Function2<Composer, Int, Unit>

    /**
     * The number at the end of a field name does not match the number at the end of the block it
     * wraps. For example, lambda_10 wraps ComposableSingletonsCustomerServicesScreens2, so find a
     * block by its full name rather than by counting.
     */
    internal val lambda_10: Function2<Composer, Int, Unit> = composableLambdaInstance(-1888600385, false, ComposableSingletonsCustomerServicesScreens2) as Function2<Composer, Int, Unit>

    /**
     * This field has a ColumnScope receiver instead of RowScope, so the wrapped block is column
     * content and can use column-only modifiers such as horizontal alignment of a child. Passing
     * it to a Row content slot would not type-check.
     */
    internal val lambda_11: Function3<ColumnScope, Composer, Int, Unit> = composableLambdaInstance(-1489501667, false, ComposableSingletonsCustomerServicesScreens3) as Function3<ColumnScope, Composer, Int, Unit>

    internal val lambda_12: Function2<Composer, Int, Unit> = composableLambdaInstance(-1796154517, false, ComposableSingletonsCustomerServicesScreens4) as Function2<Composer, Int, Unit>

    internal val lambda_13: Function2<Composer, Int, Unit> = composableLambdaInstance(-1237190302, false, ComposableSingletonsCustomerServicesScreens5) as Function2<Composer, Int, Unit>

    internal val lambda_14: Function2<Composer, Int, Unit> = composableLambdaInstance(1342178403, false, ComposableSingletonsCustomerServicesScreens6) as Function2<Composer, Int, Unit>

    /**
     * lambda_15 through lambda_18 form a run of four row-content lambdas declared one after
     * another, each with its own key and block.
     */
    internal val lambda_15: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-771807598, false, ComposableSingletonsCustomerServicesScreens7) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_16: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-705361606, false, ComposableSingletonsCustomerServicesScreens8) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_17: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1045339716, false, ComposableSingletonsCustomerServicesScreens9) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_18: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1043985213, false, ComposableSingletonsCustomerServicesScreens10) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_19: Function2<Composer, Int, Unit> = composableLambdaInstance(1527437724, false, ComposableSingletonsCustomerServicesScreens11) as Function2<Composer, Int, Unit>

    internal val lambda_20: Function2<Composer, Int, Unit> = composableLambdaInstance(-1114415483, false, ComposableSingletonsCustomerServicesScreens13) as Function2<Composer, Int, Unit>

    /**
     * This is the second and last column-content field. Every other field either takes RowScope or
     * has no receiver.
     */
    internal val lambda_21: Function3<ColumnScope, Composer, Int, Unit> = composableLambdaInstance(1084912685, false, ComposableSingletonsCustomerServicesScreens14) as Function3<ColumnScope, Composer, Int, Unit>

    internal val lambda_22: Function2<Composer, Int, Unit> = composableLambdaInstance(274637494, false, ComposableSingletonsCustomerServicesScreens15) as Function2<Composer, Int, Unit>

    internal val lambda_23: Function2<Composer, Int, Unit> = composableLambdaInstance(1225274605, false, ComposableSingletonsCustomerServicesScreens16) as Function2<Composer, Int, Unit>

    /**
     * The RowScope arrives as an argument on each call rather than being stored in the field, so
     * one shared instance can serve any row slot it is passed to.
     */
    internal val lambda_24: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-306696052, false, ComposableSingletonsCustomerServicesScreens17) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_25: Function2<Composer, Int, Unit> = composableLambdaInstance(-1959740143, false, ComposableSingletonsCustomerServicesScreens18) as Function2<Composer, Int, Unit>

    internal val lambda_26: Function2<Composer, Int, Unit> = composableLambdaInstance(-651908394, false, ComposableSingletonsCustomerServicesScreens19) as Function2<Composer, Int, Unit>

    internal val lambda_27: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-687142219, false, ComposableSingletonsCustomerServicesScreens20) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_28: Function2<Composer, Int, Unit> = composableLambdaInstance(-596095372, false, ComposableSingletonsCustomerServicesScreens21) as Function2<Composer, Int, Unit>

    internal val lambda_29: Function2<Composer, Int, Unit> = composableLambdaInstance(-1367028643, false, ComposableSingletonsCustomerServicesScreens22) as Function2<Composer, Int, Unit>

    /**
     * Every read of this val returns the identical object, so two reads are always
     * reference-equal. Compose can then treat an unchanged slot argument as equal and skip work
     * for it.
     */
    internal val lambda_30: Function2<Composer, Int, Unit> = composableLambdaInstance(-708645764, false, ComposableSingletonsCustomerServicesScreens24) as Function2<Composer, Int, Unit>

    internal val lambda_31: Function2<Composer, Int, Unit> = composableLambdaInstance(-50262885, false, ComposableSingletonsCustomerServicesScreens25) as Function2<Composer, Int, Unit>

    internal val lambda_32: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(406609478, false, ComposableSingletonsCustomerServicesScreens26) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_33: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1315038845, false, ComposableSingletonsCustomerServicesScreens27) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_34: Function2<Composer, Int, Unit> = composableLambdaInstance(-861898215, false, ComposableSingletonsCustomerServicesScreens28) as Function2<Composer, Int, Unit>

    internal val lambda_35: Function2<Composer, Int, Unit> = composableLambdaInstance(-1493574782, false, ComposableSingletonsCustomerServicesScreens29) as Function2<Composer, Int, Unit>

    internal val lambda_36: Function2<Composer, Int, Unit> = composableLambdaInstance(-1008937951, false, ComposableSingletonsCustomerServicesScreens30) as Function2<Composer, Int, Unit>

    internal val lambda_37: Function2<Composer, Int, Unit> = composableLambdaInstance(-524301120, false, ComposableSingletonsCustomerServicesScreens31) as Function2<Composer, Int, Unit>

    /**
     * Every field follows the same three-argument pattern. To add a slot, add one more val with a
     * fresh key, false and its block, and pick Function2 or Function3 with the matching receiver
     * so that the cast fits the slot.
     */
    internal val lambda_38: Function2<Composer, Int, Unit> = composableLambdaInstance(-1807772994, false, ComposableSingletonsCustomerServicesScreens32) as Function2<Composer, Int, Unit>

    internal val lambda_39: Function2<Composer, Int, Unit> = composableLambdaInstance(-1856572569, false, ComposableSingletonsCustomerServicesScreens33) as Function2<Composer, Int, Unit>

    internal val lambda_40: Function2<Composer, Int, Unit> = composableLambdaInstance(-1992599866, false, ComposableSingletonsCustomerServicesScreens35) as Function2<Composer, Int, Unit>

    internal val lambda_41: Function2<Composer, Int, Unit> = composableLambdaInstance(-2128627163, false, ComposableSingletonsCustomerServicesScreens36) as Function2<Composer, Int, Unit>

    internal val lambda_42: Function2<Composer, Int, Unit> = composableLambdaInstance(2030312836, false, ComposableSingletonsCustomerServicesScreens37) as Function2<Composer, Int, Unit>

    internal val lambda_43: Function2<Composer, Int, Unit> = composableLambdaInstance(1894285539, false, ComposableSingletonsCustomerServicesScreens38) as Function2<Composer, Int, Unit>

    /**
     * lambda_44 and lambda_45 are adjacent row-content lambdas, like the pairs lambda_32 and
     * lambda_33, lambda_53 and lambda_54, and lambda_57 and lambda_58.
     */
    internal val lambda_44: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(2080161047, false, ComposableSingletonsCustomerServicesScreens39) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_45: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1977325248, false, ComposableSingletonsCustomerServicesScreens40) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_46: Function2<Composer, Int, Unit> = composableLambdaInstance(723241311, false, ComposableSingletonsCustomerServicesScreens41) as Function2<Composer, Int, Unit>

    internal val lambda_47: Function2<Composer, Int, Unit> = composableLambdaInstance(-1678863082, false, ComposableSingletonsCustomerServicesScreens42) as Function2<Composer, Int, Unit>

    internal val lambda_48: Function2<Composer, Int, Unit> = composableLambdaInstance(-1460331094, false, ComposableSingletonsCustomerServicesScreens43) as Function2<Composer, Int, Unit>

    internal val lambda_49: Function2<Composer, Int, Unit> = composableLambdaInstance(-1509130669, false, ComposableSingletonsCustomerServicesScreens44) as Function2<Composer, Int, Unit>

    internal val lambda_50: Function2<Composer, Int, Unit> = composableLambdaInstance(-1645157966, false, ComposableSingletonsCustomerServicesScreens46) as Function2<Composer, Int, Unit>

    internal val lambda_51: Function2<Composer, Int, Unit> = composableLambdaInstance(-1781185263, false, ComposableSingletonsCustomerServicesScreens47) as Function2<Composer, Int, Unit>

    internal val lambda_52: Function2<Composer, Int, Unit> = composableLambdaInstance(-740983324, false, ComposableSingletonsCustomerServicesScreens48) as Function2<Composer, Int, Unit>

    /**
     * The row-content lambdas here and in the next field differ only in key and block. Swapping
     * their blocks would silently move content between the slots that read them, because the type
     * does not tell the two apart.
     */
    internal val lambda_53: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1390944205, false, ComposableSingletonsCustomerServicesScreens49) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_54: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-512516490, false, ComposableSingletonsCustomerServicesScreens50) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_55: Function2<Composer, Int, Unit> = composableLambdaInstance(-1617966025, false, ComposableSingletonsCustomerServicesScreens51) as Function2<Composer, Int, Unit>

    internal val lambda_56: Function2<Composer, Int, Unit> = composableLambdaInstance(274896878, false, ComposableSingletonsCustomerServicesScreens52) as Function2<Composer, Int, Unit>

    internal val lambda_57: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-2045386850, false, ComposableSingletonsCustomerServicesScreens53) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_58: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-378493625, false, ComposableSingletonsCustomerServicesScreens54) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_59: Function2<Composer, Int, Unit> = composableLambdaInstance(-1698443875, false, ComposableSingletonsCustomerServicesScreens55) as Function2<Composer, Int, Unit>

    /**
     * All fields are built in one JVM class initialization. If building any single field throws,
     * the whole object fails to load and no field can be read, not just the one that failed.
     */
    internal val lambda_60: Function2<Composer, Int, Unit> = composableLambdaInstance(1984995476, false, ComposableSingletonsCustomerServicesScreens57) as Function2<Composer, Int, Unit>

    internal val lambda_61: Function2<Composer, Int, Unit> = composableLambdaInstance(1669368494, false, ComposableSingletonsCustomerServicesScreens58) as Function2<Composer, Int, Unit>

    internal val lambda_62: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-769622535, false, ComposableSingletonsCustomerServicesScreens59) as Function3<RowScope, Composer, Int, Unit>

    /**
     * This is the last field, another row-content lambda. In total the object holds sixty-three
     * lambdas: eighteen with a RowScope receiver, two with a ColumnScope receiver and forty-three
     * with no receiver.
     */
    internal val lambda_63: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(695307004, false, ComposableSingletonsCustomerServicesScreens60) as Function3<RowScope, Composer, Int, Unit>
}
