/*
 * Draws one row of a lazy list of service units. The index picks a unit from items, and that
 * unit's name, its subtitle and whether it matches the OrgUnitContext's selected unit are passed
 * to UnitRow with a support-agent icon and the tag AGENT. The click handler is kept in composer
 * memory and is rebuilt only when onSelect or the unit changes.
 */
package com.garleza.superapp.ui.screens;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.SupportAgentKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.graphics.vector.ImageVector;

import com.garleza.superapp.business.BusinessServiceUnit;
import com.garleza.superapp.business.OrgUnitContext;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Lambda;

public final class OrgUnitSwitcherAgentItem extends Lambda implements Function4 {
    final List items;
    final OrgUnitContext context;
    final Function1 onSelect;

    public OrgUnitSwitcherAgentItem(List items, OrgUnitContext context, Function1 onSelect) {
        super(4);
        this.items = items;
        this.context = context;
        this.onSelect = onSelect;
    }

    @Override
    public Object invoke(Object p1, Object p2, Object p3, Object p4) {
        // Unboxes the index and change flags, then runs the typed invoke below; an argument of any
        // other type throws ClassCastException.
        invoke((LazyItemScope) p1, ((Number) p2).intValue(), (Composer) p3, ((Number) p4).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyItemScope scope, int index, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "C148@6730L22:LazyDsl.kt#428nma");
        // Compose change flags for the item scope and the index
        int dirty = changed;
        if ((changed & 0xe) == 0) {
            dirty |= composer.changed(scope) ? 4 : 2;
        }
        if ((changed & 0x70) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        // If no change is seen for the scope (2) or the index (16) and the caller set bit 128, the
        // masked flags equal 146; if the composer is also skipping, the row's group is skipped as
        // a whole.
        if ((dirty & 0x2db) == 146 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-632812321, dirty, -1,
                        "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)");
            }
            Object item = items.get(index);
            int unitChanged = dirty & 0xe;
            BusinessServiceUnit unit = (BusinessServiceUnit) item;
            composer.startReplaceableGroup(-702692069);
            ComposerKt.sourceInformation(composer, "C*189@6600L18,183@6346L285:OrgUnitSwitcher.kt#fe8kq8");
            ImageVector icon = SupportAgentKt.getSupportAgent(Icons.Filled.INSTANCE);
            String name = unit.getName();
            String subtitle = OrgUnitSwitcherKt.unitSubtitle(unit);
            BusinessServiceUnit selectedUnit = context.getSelectedUnit();
            // A row counts as selected only when some unit is selected and its unit id equals this
            // one's; with no selection, no row is marked.
            boolean selected = selectedUnit != null && selectedUnit.getUnitId() == unit.getUnitId();
            composer.startReplaceableGroup(-1962322275);
            ComposerKt.sourceInformation(composer, "CC(remember):OrgUnitSwitcher.kt#9igjgp");
            // unitChanged keeps only bits inside 0xe, so its 0x70 and 0x30 parts are zero and the
            // test reduces to composer.changed(onSelect) or composer.changed(unit); the
            // non-short-circuit | runs both calls on every pass.
            boolean invalid = composer.changed(onSelect)
                    | ((((unitChanged & 0x70) ^ 0x30) > 32 && composer.changed(unit)) || (unitChanged & 0x30) == 32);
            Object onClick = composer.rememberedValue();
            // On first composition, or whenever either input changed, a new handler that captures
            // this unit replaces the stored one.
            if (invalid || onClick == Composer.Companion.getEmpty()) {
                onClick = (Function0<Unit>) () -> {
                    onSelect.invoke(unit);
                    return Unit.INSTANCE;
                };
                composer.updateRememberedValue(onClick);
            }
            Function0 onClickFunction = (Function0) onClick;
            // The remember group closes before UnitRow and the outer group closes after it, so
            // each start is matched by exactly one end.
            composer.endReplaceableGroup();
            OrgUnitSwitcherKt.UnitRow(icon, name, subtitle, "AGENT", selected, onClickFunction, composer, 3072);
            composer.endReplaceableGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }
}
