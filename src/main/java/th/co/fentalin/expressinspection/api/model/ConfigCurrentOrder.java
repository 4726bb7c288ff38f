/*
 * JPA entity for rows of config_current_order_eis, each holding one integer current order value
 * keyed by a generated id.
 */
package th.co.fentalin.expressinspection.api.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "config_current_order_eis")
public class ConfigCurrentOrder {
  /**
   * The database assigns the id on insert, so it is null before the entity is saved, and the class
   * offers no setter for it.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id")
  private Long id;

  @Column(name = "current_order")
  private int currentOrder;

  public Long getId() {
    return id;
  }

  public int getCurrentOrder() {
    return currentOrder;
  }

  public ConfigCurrentOrder setCurrentOrder(int currentOrder) {
    this.currentOrder = currentOrder;
    return this;
  }
}
