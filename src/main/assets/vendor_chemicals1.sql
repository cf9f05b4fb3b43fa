INSERT INTO bt_vendor_chemicals (id, chemicalName, linearFormula, weight, vendorId, sku, url) VALUES
(101, 'Ampicillin sodium salt', 'C16H18N3NaO4S', 371.39, 2, 'A2-0101', 'https://www.vendor-two.example/product/A2-0101'),
(102, 'Kanamycin sulfate', 'C18H36N4O11·H2SO4', 582.58, 2, 'A2-0102', 'https://www.vendor-two.example/product/A2-0102'),
(103, 'Chloramphenicol', 'C11H12Cl2N2O5', 323.13, 2, 'A2-0103', 'https://www.vendor-two.example/product/A2-0103')
