/*
 * Collects gross amounts by USt key in two TreeMaps, one for the definitions and one for the
 * running sums, which add keeps in step.
 */
package com.tormetra.pos.calc.pojo;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

/**
 * Gross amounts summed per VAT definition, by USt key; the first definition added for a key
 * stands for it.
 */
public class SubtotalsPerVatDefinition {

    private final Map<Integer, VatDefinition> vatDefinitions = new TreeMap<>();

    private final Map<Integer, BigDecimal> subtotals = new TreeMap<>();

    public void add(VatDefinition vatDefinition, BigDecimal amount) {
        // A later definition with the same key but a different rate is ignored, yet its amount
        // still adds to that key's subtotal.
        vatDefinitions.putIfAbsent(vatDefinition.getId(), vatDefinition);
        subtotals.merge(vatDefinition.getId(), amount, BigDecimal::add);
    }

    public VatDefinition getVatDefinition(Integer id) {
        return vatDefinitions.get(id);
    }

    public Map<Integer, BigDecimal> getSubtotals() {
        // Returns the live map, so changes made by a caller alter both the subtotals and the
        // total.
        return subtotals;
    }

    public BigDecimal getTotalAmount() {
        // Summed anew on each call; it is 0 when nothing was added.
        return subtotals.values().stream().reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    public double getTotal() {
        return getTotalAmount().doubleValue();
    }
}
